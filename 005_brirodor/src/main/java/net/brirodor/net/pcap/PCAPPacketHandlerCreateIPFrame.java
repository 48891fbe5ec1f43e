/*
 * Makes sure each packet carries an IPv4 frame attribute. For Ethernet captures it uses the
 * packet's Ethernet frame attribute, or a temporary one parsed from the raw bytes, and points the
 * IP frame at the Ethernet payload range. For raw-IP captures the IP frame wraps the whole PCAP
 * data. Every other case, including Ethernet frames that are invalid or carry no IPv4, gets an IP
 * frame over a zero-length array.
 */
package net.brirodor.net.pcap;

import net.brirodor.net.eth.EthernetFrame;
import net.brirodor.net.eth.EthernetFrameSubProtocolType;
import net.brirodor.net.eth.PacketAttributeEthernetFrame;
import net.brirodor.net.eth.PacketAttributeEthernetFrameImpl;
import net.brirodor.net.ip.PacketAttributeIPFrame;
import net.brirodor.net.ip.PacketAttributeIPFrameImpl;
import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketException;
import net.brirodor.packet.support.PacketHandlerBase;

public final class PCAPPacketHandlerCreateIPFrame extends PacketHandlerBase {

    @Override
    @SuppressWarnings({"ObjectEquality"})
    protected void doHandle(final Packet pPacket) throws PacketException {
        super.doHandle(pPacket);
        if (pPacket.hasAttribute(PacketAttributeIPFrame.NAME)) return;
        boolean lFound = false;
        final PCAPPacketData lPacketData = pPacket.getDataAs(PCAPPacketData.class);
        if (lPacketData != null) {
            final long lDLLT = lPacketData.getFileHeader().getDataLinkLayerType();
            // data link layer type 1: Ethernet
            if (lDLLT == DataLinkLayerType.DLT_EN10MB) {
                final byte[] lData = lPacketData.getData();
                PacketAttributeEthernetFrame lFrameAttribute =
                    (PacketAttributeEthernetFrame)pPacket.getAttributeAs(PacketAttributeEthernetFrame.NAME, PacketAttributeEthernetFrame.class);
                // When no Ethernet attribute is present, a local one is built only to parse the
                // frame and is never added to the packet. This handler therefore works whether or
                // not the Ethernet handler ran first.
                if (lFrameAttribute == null) {
                    lFrameAttribute = new PacketAttributeEthernetFrameImpl(lData);
                }
                final EthernetFrame lFrame = lFrameAttribute.getFrame();
                // Only a valid frame whose sub-protocol is IPv4 yields a real IP frame. Otherwise
                // lFound stays false and the empty frame is attached below.
                if (lFrame.isValid() && lFrame.getSubProtocolIdentifier() == EthernetFrameSubProtocolType.IP_V4) {
                    // The IP frame is placed within lData using the Ethernet payload offset and
                    // length, not the start of the array.
                    pPacket.getWriteableAttributes().add(new PacketAttributeIPFrameImpl(lData, lFrame.getFramePayloadOffset(), lFrame.getFramePayloadLength()));
                    lFound = true;
                }
            // data link layer type 12: raw IP
            } else if (lDLLT == DataLinkLayerType.DLT_RAW) {
                pPacket.getWriteableAttributes().add(new PacketAttributeIPFrameImpl(lPacketData));
                lFound = true;
            }
        }
        if (!lFound) {
            pPacket.getWriteableAttributes().add(new PacketAttributeIPFrameImpl(new byte[0]));
        }
    }

}
