package net.brirodor.net.stats;

import java.util.Date;

import net.brirodor.util.DateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * Represents the information about a period in the traffic.
 */
public abstract class BandwidthStatisticsIntervalBase implements BandwidthStatisticsInterval {
    /** Start time of the interval (depending on implementation this can be
     * milli-seconds or seconds since Jan 1st 1970, or other). */
    private long startTime;
    /** End time of the interval, similar to start time. */
    private long endTime;
    /** The number of packets the interval represents. */
    private long packetCount;
    /** The number of octets the interval represents. */
    private long octetCount;

    /** Cached value of octets-per-second to not compute it repeatedly. */
    private transient Double cachedOctetsPerSecond;

    // --Constructors----------------------------------------------------------
    /**
     * Creates an interval with 0 duration.
     * @param pnTime Start and end time
     */
    protected BandwidthStatisticsIntervalBase(final long pnTime) {
        // Zero duration: getOctetsPerSecond then returns the plain octet count, not a rate.
        startTime = pnTime;
        endTime = pnTime;
    }

    /**
     * Creates a new interval with the given duration and 0 packets and octets.
     * @param pnStartTime Start time
     * @param pnEndTime End time
     * @throws IllegalArgumentException If pnEndTime is before pnStartTime
     */
    protected BandwidthStatisticsIntervalBase(
        final long pnStartTime, final long pnEndTime
    ) {
        this.startTime = pnStartTime;
        // Goes through the setter so an end before the start throws IllegalArgumentException.
        setEndTime(pnEndTime);
    }

    /**
     * Creates a new interval with the given duration and packet and octet counts.
     * @param pnStartTime Start time
     * @param pnEndTime End time
     * @param pnPacketCount Number of packets for the interval
     * @param pnOctetCount Number of octets for the interval
     * @throws IllegalArgumentException If pnEndTime is before pnStartTime
     * @throws IllegalArgumentException If pnPacketCount or pnOctetCount is
     *                                  negative
     */
    protected BandwidthStatisticsIntervalBase(
        final long pnStartTime, final long pnEndTime,
        final long pnPacketCount, final long pnOctetCount
    ) {
        this(pnStartTime, pnEndTime);

        updateCounts(pnPacketCount, pnOctetCount);
    }

    /**
     * Copy constructor for intervals.
     * @param pcOther The interval to clone
     */
    protected BandwidthStatisticsIntervalBase(final BandwidthStatisticsIntervalBase pcOther) {
        startTime = pcOther.startTime;
        endTime = pcOther.endTime;
        packetCount = pcOther.packetCount;
        octetCount = pcOther.octetCount;
    }

    /**
     * Copy constructor for interface implementations.
     * @param pcOther The interval to clone
     */
    protected BandwidthStatisticsIntervalBase(final BandwidthStatisticsInterval pcOther) {
        startTime = pcOther.getStartTime();
        endTime = pcOther.getEndTime();
        packetCount = pcOther.getPacketCount();
        octetCount = pcOther.getOctetCount();
    }

    @Override
    public final long getStartTime() {
        return startTime;
    }

    /**
     * @param pnStartTime New start time (cannot be after end time)
     * @throws IllegalArgumentException If end time is before the new start time
     */
    public final void setStartTime(final long pnStartTime) {
        // The end time must already be at least the new start; when both ends move, set them in
        // the order that keeps this true.
        if (pnStartTime > endTime) {
            throw new IllegalArgumentException(
                "new start time '" + format(pnStartTime) + "' is after the end time '" + format(endTime) + "'"
            );
        }

        startTime = pnStartTime;
        cachedOctetsPerSecond = null;
    }

    @Override
    public final long getCenterTime() {
        // Halving the sum can overflow for very large times.
        return (startTime + endTime) / 2;
    }

    @Override
    public final long getEndTime() {
        return endTime;
    }

    /**
     * @param pnEndTime New end time (cannot be before start time)
     * @throws IllegalArgumentException If the new end time is before the start time
     */
    public final void setEndTime(final long pnEndTime) {
        if (startTime > pnEndTime) {
            throw new IllegalArgumentException(
                "new end time '" + format(pnEndTime) + "' is before the start time '" + format(startTime) + "'"
            );
        }

        endTime = pnEndTime;
        cachedOctetsPerSecond = null;
    }

    @Override
    public final long getDuration() {
        return endTime - startTime;
    }

    @Override
    public final long getPacketCount() {
        return packetCount;
    }

    @Override
    public final long getOctetCount() {
        return octetCount;
    }

    @Override
    public final boolean contains(final long pnTime) {
        return startTime <= pnTime && pnTime <= endTime;
    }

    @Override
    public final boolean overlaps(final BandwidthStatisticsInterval pcInterval) {
        // A strict check: intervals that only share a boundary time do not overlap.
        return pcInterval != null
            && startTime < pcInterval.getEndTime()
            && pcInterval.getStartTime() < endTime;
    }

    @Override
    public final double getOctetsPerSecond() {
        if (cachedOctetsPerSecond == null) {
            // With zero duration the value stays the plain octet count.
            cachedOctetsPerSecond = (double)getOctetCount();

            if (startTime < endTime) {
                final double lnSeconds = endTime - startTime;

                // Times are taken as milliseconds: 5000 octets over 2000 gives 2500 per second.
                cachedOctetsPerSecond = cachedOctetsPerSecond / lnSeconds * 1000.0;
            }
        }

        return cachedOctetsPerSecond;
    }

    /**
     * Updates the data with the given network traffic.
     * @param pnTime The time of the traffic (should fall within the start and
     *               end time of the statistics)
     * @param pnSize The size of the traffic in octets/bytes
     * @return This instance
     * @throws IllegalArgumentException If pnTime is before the start time
     * @throws IllegalArgumentException If pnSize is negative
     */
    public BandwidthStatisticsIntervalBase update(final long pnTime, final long pnSize) {
        // Times after the end are allowed and move the end forward; only times before the start
        // are rejected.
        if (pnTime < startTime) {
            throw new IllegalArgumentException(
                "packet time '" + format(pnTime) + "' is before start time '" + format(startTime) + "'"
            );
        }

        if (pnSize < 0) {
            throw new IllegalArgumentException(
                "packet size is below zero: " + pnSize
            );
        }

        if (endTime < pnTime) {
            endTime = pnTime;
        }

        packetCount++;
        octetCount += pnSize;
        // Every change to the counts clears the cached rate, as do the time setters.
        cachedOctetsPerSecond = null;

        return this;
    }

    /**
     * Updates the number of packets and number of bytes for this interval.
     * @param pnPackets Number of packets
     * @param pnOctets Number of bytes
     * @throws IllegalArgumentException If the packet count is negative
     * @throws IllegalArgumentException If the octet count is negative
     */
    public void updateCounts(final long pnPackets, final long pnOctets) {
        if (pnPackets < 0) {
            throw new IllegalArgumentException("packet count is below zero: " + pnPackets);
        }
        if (pnOctets < 0) {
            throw new IllegalArgumentException("octet count is below zero: " + pnOctets);
        }

        // Adds to the current counts instead of replacing them.
        packetCount += pnPackets;
        octetCount += pnOctets;
        cachedOctetsPerSecond = null;
    }

    // --Object--------------------------------------------------------------------
    /**
     * {@inheritDoc}<br>
     * This method simply checks if the classes match and leaves further work
     * to the {@link #isEqual(Object)} method.
     */
    @Override
    public final boolean equals(final Object pcOther) {
        if (pcOther == this) {
            return true;
        }

        // Requires the exact same class, so a base and a subclass with the same data are never
        // equal.
        return pcOther != null
            && getClass() == pcOther.getClass()
            && isEqual(pcOther)
        ;
    }

    /**
     * Checks if the given interval has identical information.
     * @param pcOther The other interval instance (the same class as this one)
     * @return If the interval data is equal
     */
    protected boolean isEqual(final Object pcOther) {
        final BandwidthStatisticsIntervalBase lcOther = (BandwidthStatisticsIntervalBase)pcOther;

        return EqualTool.equals(startTime, lcOther.startTime)
            && EqualTool.equals(endTime, lcOther.endTime)
            && EqualTool.equals(packetCount, lcOther.packetCount)
            && EqualTool.equals(octetCount, lcOther.octetCount)
        ;
    }

    @Override
    public final int hashCode() {
        // The class hash is mixed in to match the exact-class check in equals.
        return HashTool.combine(
            getClass().hashCode(),
            computeHashCode()
        );
    }

    protected int computeHashCode() {
        return HashTool.combine(new int[] {
            HashTool.compute(startTime),
            HashTool.compute(endTime),
            HashTool.compute(packetCount),
            HashTool.compute(octetCount),
        });
    }

    @Override
    public String toString() {
        return format(startTime) + ".." + format(endTime)
            + ": " + packetCount + " packets, " + octetCount + " bytes, "
            + Math.rint(getOctetsPerSecond() * 1000.0) / 1000.0 + " bps"
        ;
    }

    /**
     * @param pnTime Time the number is representing
     * @return String representation of the time
     */
    protected static String format(final long pnTime) {
        // Formats the value as milliseconds since 1970, whatever unit the statistics use.
        return DateTool.format("yyyy-MM-dd HH:mm:ss.SSS", new Date(pnTime));
    }
}
