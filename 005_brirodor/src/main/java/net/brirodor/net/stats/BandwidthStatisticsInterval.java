package net.brirodor.net.stats;

/** Represents the information about a period in the traffic. */
public interface BandwidthStatisticsInterval {
    /**
     * Start time of the interval (depending on implementation this can be
     * milli-seconds or seconds since Jan 1st 1970, or other).
     * @return Start time
     */
    long getStartTime();

    /**
     * Center time of the interval (depending on implementation this can be
     * milli-seconds or seconds since Jan 1st 1970, or other).
     * @return Center time
     */
    long getCenterTime();

    /**
     * End time of the interval (depending on implementation this can be
     * milli-seconds or seconds since Jan 1st 1970, or other).
     * @return End time
     */
    long getEndTime();

    /**
     * @return Length of the interval represented by this object (in same
     * unit as the times: milli-seconds or seconds)
     */
    long getDuration();

    /**
     * @return The number of packets the interval represents
     */
    long getPacketCount();

    /**
     * @return The number of octets the interval represents (or the bytes)
     */
    long getOctetCount();

    /**
     * Checks if the given time is part of this interval.
     *
     * @param pnTime The time (millis since Jan 1, 1970)
     * @return If the interval contains the given time: start time <= time <= end time
     */
    boolean contains(long pnTime);

    /**
     * Checks if the given interval overlaps with this one.
     * @param pcInterval The interval to test
     * @return True if the given interval overlaps with this one (this does not include touching the start or end times)
     */
    boolean overlaps(BandwidthStatisticsInterval pcInterval);

    /**
     * @return The number of octets or bytes per second in this interval
     */
    double getOctetsPerSecond();
}
