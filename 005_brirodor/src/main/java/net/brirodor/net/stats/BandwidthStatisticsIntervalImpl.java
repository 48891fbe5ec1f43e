package net.brirodor.net.stats;

/**
 * Represents the information about a period in the traffic.
 */
public final class BandwidthStatisticsIntervalImpl extends BandwidthStatisticsIntervalBase {
    // --Constructors----------------------------------------------------------
    /**
     * Creates an interval with 0 duration.
     * @param pnTime Start and end time
     */
    public BandwidthStatisticsIntervalImpl(final long pnTime) {
        // All constructors only pass through to the base class; this class exists so the base
        // class can be created.
        super(pnTime);
    }

    /**
     * Creates a new interval with the given duration and 0 packets and octets.
     * @param pnStartTime Start time
     * @param pnEndTime End time
     * @throws IllegalArgumentException If pnEndTime is before pnStartTime
     */
    public BandwidthStatisticsIntervalImpl(final long pnStartTime, final long pnEndTime) {
        super(pnStartTime, pnEndTime);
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
    public BandwidthStatisticsIntervalImpl(
        final long pnStartTime, final long pnEndTime,
        final long pnPacketCount, final long pnOctetCount
    ) {
        super(pnStartTime, pnEndTime, pnPacketCount, pnOctetCount);
    }

    /**
     * Copy constructor.
     * @param pcOther The interval to clone
     */
    public BandwidthStatisticsIntervalImpl(final BandwidthStatisticsIntervalImpl pcOther) {
        // Copies only the four stored values; the cached rate is computed again when needed.
        super(pcOther);
    }

    /**
     * Copy constructor for interface implementations.
     * @param pcOther The interval to clone
     */
    public BandwidthStatisticsIntervalImpl(final BandwidthStatisticsInterval pcOther) {
        // Reads through the interface getters, so any implementation can be copied.
        super(pcOther);
    }
}
