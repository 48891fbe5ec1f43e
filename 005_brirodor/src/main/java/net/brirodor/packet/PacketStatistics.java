/*
 * Adds mutation to the read-only statistics view: per-packet update, error counting and reset.
 */
package net.brirodor.packet;

public interface PacketStatistics extends PacketStatisticsInfo {
    void update(Packet pPacket);
    void incrementErrorCount();
    void reset();
}
