/*
 * Base for packet sources that read from a PCAPInputStream supplied by subclasses through
 * getPCAPStream. Each read wraps the stream's next packet in a PacketImpl, hasPacket asks the
 * stream whether more packets remain, and close closes the stream before the base close. A null
 * stream means no packets, null from reads and nothing to close.
 */
package net.brirodor.net.pcap;

import java.io.IOException;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketException;
import net.brirodor.packet.PacketInvalidException;
import net.brirodor.packet.support.PacketImpl;
import net.brirodor.packet.support.PacketSourceBase;
import net.brirodor.util.Logger;

public abstract class PCAPPacketSourceBase extends PacketSourceBase {

    private static final Logger logger = Logger.getLogger(PCAPPacketSourceBase.class);

    protected PCAPPacketSourceBase() {
        // Passes true, the value the other constructor receives as pIgnoreInvalidPackets.
        super(true);
    }

    protected PCAPPacketSourceBase(final boolean pIgnoreInvalidPackets) {
        super(pIgnoreInvalidPackets);
    }

    public final void close() {
        try {
            final PCAPInputStream lSS = getPCAPStream();
            if (lSS != null) {
                lSS.close();
            }
        } catch (IOException e) {
            logger.warn("error while closing packet stream: " + e, e);
        }
        super.close();
    }

    public final boolean hasPacket() {
        try {
            final PCAPInputStream lSS = getPCAPStream();
            return lSS != null && lSS.hasMorePackets();
        } catch (IOException e) {
            logger.warn("error while determining packet stream state: " + e, e);
        }
        return false;
    }

    protected final Packet doReadNextPacket() throws PacketException {
        try {
            final PCAPInputStream lSS = getPCAPStream();
            if (lSS != null) {
                return new PacketImpl(lSS.readNextPacket());
            } else {
                return null;
            }
        } catch (IOException e) {
            // Read errors surface as PacketInvalidException, not as an I/O exception.
            throw new PacketInvalidException("error reading packet: " + e, e);
        }
    }

    protected abstract PCAPInputStream getPCAPStream() throws IOException;

}
