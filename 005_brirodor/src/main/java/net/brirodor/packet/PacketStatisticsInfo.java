package net.brirodor.packet;

/**
 * Read-only packet counts and size figures; the error count is an int while every other figure is
 * a long.
 */
public interface PacketStatisticsInfo {
    long getPacketCount();
    long getInvalidPacketCount();
    long getNullPacketCount();
    int getErrorCount();
    long getMinimumPacketSize();
    long getMaximumPacketSize();
    long getAccumulatedPacketSize();
}
