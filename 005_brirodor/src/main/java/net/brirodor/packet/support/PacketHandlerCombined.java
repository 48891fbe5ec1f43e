/*
 * Handler whose only job is forwarding to delegates given at construction or later through add,
 * skipping nulls and repeats.
 */
package net.brirodor.packet.support;

import net.brirodor.packet.PacketHandler;

public final class PacketHandlerCombined extends PacketHandlerBase {
    public PacketHandlerCombined() {
        super();
    }

    public PacketHandlerCombined(final PacketHandler... pHandlers) {
        super(pHandlers);
    }

    public final void add(final PacketHandler pHandler) {
        addDelegate(pHandler);
    }
}
