/*
 * Forwards each written packet to a PCAPDumper and closes the dumper when the sink closes. Once
 * the dumper reports itself closed, further packets are skipped without error. Dump errors are
 * rethrown as PacketException, while errors on close are only logged and the base close still
 * runs.
 */
package net.brirodor.net.pcap;

import java.io.IOException;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketException;
import net.brirodor.packet.support.PacketSinkBase;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Logger;

public final class PCAPPacketSinkDumper extends PacketSinkBase {

    private static final Logger logger = Logger.getLogger(PCAPPacketSinkDumper.class);

    private final PCAPDumper dumper;

    public PCAPPacketSinkDumper(final PCAPDumper pDumper) {
        dumper = ArgumentTool.nonNullArgument(pDumper, "pDumper");
    }

    protected void doClose() {
        try {
            dumper.close();
        } catch (IOException e) {
            logger.warn("error closing dump: " + e, e);
        }
        super.doClose();
    }

    protected void doWritePacket(final Packet pPacket) throws PacketException {
        super.doWritePacket(pPacket);
        if (!dumper.isClosed()) {
            try {
                dumper.dumpPacket(pPacket);
            } catch (IOException e) {
                throw new PacketException("error dumping packet: " + e, e);
            }
        }
    }

}
