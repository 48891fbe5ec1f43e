/*
 * Feeds each handled packet into a PacketStatistics after any delegate has run; constructors
 * without a statistics argument create a PacketStatisticsImpl, and getStatistics exposes that
 * object for reading or reset.
 */
package net.brirodor.packet.support;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketException;
import net.brirodor.packet.PacketHandler;
import net.brirodor.packet.PacketStatistics;
import net.brirodor.util.ArgumentTool;

public final class PacketHandlerStats extends PacketHandlerBase {
    private final PacketStatistics statistics;

    public PacketHandlerStats() {
        this(null, new PacketStatisticsImpl());
    }

    public PacketHandlerStats(final PacketHandler pDelegate) {
        this(pDelegate, new PacketStatisticsImpl());
    }

    public PacketHandlerStats(final PacketStatistics pStatistics) {
        this(null, pStatistics);
    }

    public PacketHandlerStats(final PacketHandler pDelegate, final PacketStatistics pStatistics) {
        // A null delegate becomes the one-element varargs array {null}, which PacketHandlerBase
        // filters out, leaving no delegates.
        super(pDelegate);
        statistics = ArgumentTool.nonNullArgument(pStatistics, "pStatistics");
    }

    public final PacketStatistics getStatistics() {
        return statistics;
    }

    @Override
    protected void doHandle(final Packet pPacket) throws PacketException {
        super.doHandle(pPacket);
        statistics.update(pPacket);
    }
}
