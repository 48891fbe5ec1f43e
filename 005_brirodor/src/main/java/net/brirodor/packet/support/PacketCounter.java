/*
 * Counts packets handled after its delegates have run; if a delegate throws, the count stays
 * unchanged, and reset sets it back to zero.
 */
package net.brirodor.packet.support;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketException;
import net.brirodor.packet.PacketHandler;

public class PacketCounter extends PacketHandlerBase {
    private long count;

    public PacketCounter() {
    }

    public PacketCounter(final PacketHandler... pDelegates) {
        super(pDelegates);
    }

    public final long getHandledPacketCount() {
        return count;
    }

    public final void reset() {
        count = 0;
    }

    @Override
    protected void doHandle(final Packet pPacket) throws PacketException {
        super.doHandle(pPacket);
        ++count;
    }
}
