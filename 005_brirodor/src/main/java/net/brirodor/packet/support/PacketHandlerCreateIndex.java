/*
 * Numbers packets in arrival order, attaching an index attribute after the delegates run unless
 * one is already present; the counter advances for every packet, so a packet carrying its own
 * index still uses up a number.
 */
package net.brirodor.packet.support;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketAttributeIndex;
import net.brirodor.packet.PacketException;

public final class PacketHandlerCreateIndex extends PacketHandlerBase {
    private int index;

    @Override
    protected void doHandle(final Packet pPacket) throws PacketException {
        super.doHandle(pPacket);

        if (!pPacket.hasAttribute(PacketAttributeIndex.NAME)) {
            pPacket.getWriteableAttributes().add(new PacketAttributeIndexImpl(index));
        }
        // After Integer.MAX_VALUE the counter wraps to negative values, and such indices fail
        // PacketAttributeIndexImpl.isValid.
        index++;
    }
}
