/*
 * Makes sure each packet carries an Ethernet frame attribute. For PCAP data captured with link
 * layer type DLT_EN10MB, the frame wraps that data. In every other case an Ethernet frame over a
 * zero-length array is attached, so the attribute is present after this handler runs.
 */
package net.brirodor.net.pcap;

import net.brirodor.net.eth.PacketAttributeEthernetFrame;
import net.brirodor.net.eth.PacketAttributeEthernetFrameImpl;
import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketException;
import net.brirodor.packet.support.PacketHandlerBase;

public final class PCAPPacketHandlerCreateEthernetFrame extends PacketHandlerBase {

    @Override
    @SuppressWarnings({"ObjectEquality"})
    protected void doHandle(final Packet pPacket) throws PacketException {
        super.doHandle(pPacket);
        // Returning early keeps an attribute attached earlier from being added a second time.
        if (pPacket.hasAttribute(PacketAttributeEthernetFrame.NAME)) return;
        boolean lFound = false;
        final PCAPPacketData lPacketData = pPacket.getDataAs(PCAPPacketData.class);
        if (lPacketData != null) {
            final long lDLLT = lPacketData.getFileHeader().getDataLinkLayerType();
            // data link layer type 1: Ethernet
            if (lDLLT == DataLinkLayerType.DLT_EN10MB) {
                pPacket.getWriteableAttributes().add(new PacketAttributeEthernetFrameImpl(lPacketData));
                lFound = true;
            }
        }
        if (!lFound) {
            // Reached for non-PCAP packets and for other link layer types alike.
            pPacket.getWriteableAttributes().add(new PacketAttributeEthernetFrameImpl(new byte[0]));
        }
    }

}
