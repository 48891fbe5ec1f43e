/*
 * Handler that does nothing with packets and sets the inherited ignore-invalid flag to true and
 * complain flag to false.
 */
package net.brirodor.packet.support;

import net.brirodor.packet.Packet;

public final class PacketHandlerNOP extends PacketHandlerBase {
    public PacketHandlerNOP() {
        setIgnoreInvalidPackets(true);
        setComplainUponInvalidPackets(false);
    }

    @Override
    protected void doHandle(final Packet pPacket) {
    }
}
