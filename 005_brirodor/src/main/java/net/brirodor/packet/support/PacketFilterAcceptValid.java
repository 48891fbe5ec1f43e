/*
 * Filter that passes exactly those packets whose isValid check returns true.
 */
package net.brirodor.packet.support;

import net.brirodor.packet.Packet;

public final class PacketFilterAcceptValid extends PacketFilterBase {
    @Override
    protected final boolean isAcceptable(final Packet pItem) {
        return pItem.isValid();
    }
}
