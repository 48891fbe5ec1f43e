/*
 * Base for handlers that fan a packet out to delegate handlers: handle goes to the inherited
 * receive, the overridden doReceive routes to doHandle, and the default doHandle calls each
 * delegate in insertion order. PacketCounter, PacketHandlerCreateIndex and PacketHandlerStats do
 * their own work after super.doHandle.
 */
package net.brirodor.packet.support;

import java.util.ArrayList;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketException;
import net.brirodor.packet.PacketHandler;

public abstract class PacketHandlerBase extends PacketReceiverBase implements PacketHandler {
    /**
     * Stays null while there are no delegates, so doHandle can skip the loop.
     */
    private ArrayList<PacketHandler> delegates;

    protected PacketHandlerBase() {
    }

    protected PacketHandlerBase(final PacketHandler... pDelegates) {
        if (pDelegates != null) {
            delegates = new ArrayList<PacketHandler>(pDelegates.length);

            for (PacketHandler handler : pDelegates) {
                addDelegate(handler);
            }

            // Example: delegates (null, null) add nothing, so the empty list is dropped back to
            // null.
            if (delegates.size() == 0) {
                delegates = null;
            }
        }
    }

    protected final void addDelegate(final PacketHandler pDelegate) {
        if (pDelegate != null) {
            if (delegates == null) {
                delegates = new ArrayList<PacketHandler>(1);
            }

            // avoid adding the same delegate several times
            for (PacketHandler delegate : delegates) {
                // Identity, not equals, decides duplicates: new PacketHandlerCombined(a, null, a)
                // keeps just [a].
                if (delegate == pDelegate) {
                    return;
                }
            }

            delegates.add(pDelegate);
        }
    }

    @Override
    public final void handle(final Packet pPacket) throws PacketException {
        receive(pPacket);
    }

    @Override
    protected final void doReceive(final Packet pPacket) throws PacketException {
        doHandle(pPacket);
    }

    protected void doHandle(final Packet pPacket) throws PacketException {
        if (delegates != null) {
            for (PacketHandler handler : delegates) {
                handler.handle(pPacket);
            }
        }
    }
}
