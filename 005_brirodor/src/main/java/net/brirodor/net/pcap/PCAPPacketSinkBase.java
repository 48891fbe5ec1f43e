/*
 * Base for sinks that write packets into a PCAP output stream supplied by subclasses through
 * getPCAPStream. Writing hands each packet's PCAP data to that stream, which truncates the packet
 * if needed. Closing asks for the stream with null data and closes it if one exists, then runs the
 * base close.
 */
package net.brirodor.net.pcap;

import java.io.IOException;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketException;
import net.brirodor.packet.support.PacketSinkBase;
import net.brirodor.util.Logger;

public abstract class PCAPPacketSinkBase extends PacketSinkBase {

    private static final Logger logger = Logger.getLogger(PCAPPacketSinkBase.class);

    protected PCAPPacketSinkBase() {}

    protected PCAPPacketSinkBase(final boolean pIgnoreInvalidPackets) {
        setIgnoreInvalidPackets(pIgnoreInvalidPackets);
    }

    protected final void doClose() {
        try {
            // Null data is the close-time request. In both subclasses shown it opens no new file,
            // and a null result means there is nothing to close.
            final PCAPOutputStream lPCAPStream = getPCAPStream(null);
            if (lPCAPStream != null) {
                lPCAPStream.close();
            }
        } catch (IOException e) {
            logger.warn("error while closing packet stream: " + e, e);
        }
        super.doClose();
    }

    protected final void doWritePacket(final Packet pPacket) throws PacketException {
        super.doWritePacket(pPacket);
        final PCAPPacketData lPacketData = pPacket.getDataAs(PCAPPacketData.class);
        if (lPacketData != null) {
            try {
                final PCAPOutputStream lPS = getPCAPStream(lPacketData);
                // The stream returned for non-null data is used without a null check. Write errors
                // become PacketException, whereas errors on close are only logged.
                lPS.writePacketAndTruncateItIfNecessary(lPacketData);
            } catch (IOException e) {
                throw new PacketException("error writing packet: " + e, e);
            }
        } else {
            logger.warn("no PCAP packet data: " + pPacket.getData());
        }
    }

    /**
     * Called with packet data before each write and with null on close.
     */
    protected abstract PCAPOutputStream getPCAPStream(PCAPPacketData pPacketData) throws IOException;

}
