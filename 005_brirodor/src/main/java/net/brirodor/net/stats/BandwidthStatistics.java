package net.brirodor.net.stats;

import net.brirodor.util.ReadOnlyList;

/**
 * Interface for network traffic statistics. It is aggregated from samples
 * collected over a period of time and contains one or more
 * {@link BandwidthStatisticsInterval intervals} of network traffic.
 *
 */
public interface BandwidthStatistics
    extends BandwidthStatisticsInterval {

    /**
     * Gets the temporal distance between intervals in this statistics object.
     *
     * @return The length of each interval (in milli-seconds).
     */
    long getIntervalLength();

    /**
     * Gets the collected network traffic statistics for each defined interval.
     *
     * @return A read-only copy of the interval list.
     */
    ReadOnlyList<BandwidthStatisticsInterval> getIntervals();

    /**
     * Gets the interval with the lowest amount of network traffic which is
     * defined by total octet count. If this statistics object is empty, then
     * the returned value is {@code null}.
     *
     * @return The interval with the lowest amount of traffic, if present.
     */
    BandwidthStatisticsInterval getIntervalWithLowestTraffic();
}
