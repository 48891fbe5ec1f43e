package net.brirodor.net.stats;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ShieldableArrayList;

/**
 * Statistics for network traffic over a certain time.
 */
public final class BandwidthStatisticsImpl extends BandwidthStatisticsIntervalBase implements BandwidthStatistics {
    /** Default length for new intervals. */
    public static final long DEFAULT_INTERVAL_LENGTH = 10 * 60 * 1000L;

    /** Length of the statistics interval (in milli seconds or other). */
    private final long intervalLength;
    /** List of the statistics data intervals. */
    private final ShieldableArrayList<BandwidthStatisticsInterval> intervals = new ShieldableArrayList<>();

    // --Constructors----------------------------------------------------------
    /**
     * Constructor with time, to start with no first interval.
     * @param pnTime Time, in whatever unit is used to create the statistics
     * @see #BandwidthStatisticsImpl(long, long, long)
     */
    public BandwidthStatisticsImpl(final long pnTime) {
        // Uses the single time as both start and end, so the range starts as one aligned interval
        // length wide.
        this(pnTime, pnTime, DEFAULT_INTERVAL_LENGTH);
    }

    /**
     * Constructor with time and interval length, to start with no first interval.
     * @param pnTime Time, in whatever unit is used to create the statistics
     * @param pnIntervalLength The length of the interval to collect traffic over
     * @see #BandwidthStatisticsImpl(long, long, long)
     */
    public BandwidthStatisticsImpl(final long pnTime, final long pnIntervalLength) {
        this(pnTime, pnTime, pnIntervalLength);
    }

    /**
     * Constructor with times and interval length, to start with no first interval.
     * @param pnStartTime Start time of the statistics, in whatever unit is used to create the statistics
     * @param pnEndTime End time of the statistics, in whatever unit is used to create the statistics
     * @param pnIntervalLength The length of the interval to collect traffic over
     * @see #BandwidthStatisticsImpl(long, long, long)
     */
    public BandwidthStatisticsImpl(
        final long pnStartTime, final long pnEndTime, final long pnIntervalLength
    ) {
        // Aligning happens before the length check below, so a zero length fails here with an
        // ArithmeticException from the remainder, not with the IllegalArgumentException.
        super(alignTime(pnStartTime, pnIntervalLength));

        if (pnIntervalLength <= 0) {
            throw new IllegalArgumentException("pnIntervalLength is not above zero: " + pnIntervalLength);
        }

        intervalLength = pnIntervalLength;

        // Make sure the initialization end time aligns with the interval so breakdown has a "tidy" end
        setEndTime(alignTime(pnEndTime, pnIntervalLength) + pnIntervalLength);
    }

    /**
     * Constructor that uses only a single interval as a starting point.
     * @param pcInterval The interval to initialize from
     * @see #BandwidthStatisticsImpl(BandwidthStatisticsImpl)
     */
    public BandwidthStatisticsImpl(final BandwidthStatisticsIntervalImpl pcInterval) {
        // The interval's own duration becomes the length, so the alignment here always leaves its
        // start time unchanged; a zero-duration interval fails on the remainder.
        super(alignTime(pcInterval.getStartTime(), pcInterval.getDuration()));

        intervalLength = pcInterval.getDuration();

        // The interval's counts are added to the totals through addInterval, but the end time is
        // only widened there, never set from the constructor.
        addInterval(pcInterval);
    }

    /**
     * Copy constructor, creates a new statistics object with the data from the
     * given instance, but completely decoupled from the old data; no interval
     * data is shared.
     * @param pcOther The statistics instance to initialize the data from
     * @see #BandwidthStatisticsImpl(BandwidthStatisticsIntervalImpl)
     */
    public BandwidthStatisticsImpl(final BandwidthStatisticsImpl pcOther) {
        // Intervals are copied one by one below, so changes to either object never reach the
        // other's intervals.
        super(pcOther);

        intervalLength = pcOther.intervalLength;

        for (final BandwidthStatisticsInterval lcInterval : pcOther.intervals) {
            intervals.add(new BandwidthStatisticsIntervalImpl(lcInterval));
        }
    }

    /**
     * Copy constructor, creates a new statistics object with the data from the
     * given instance, but completely decoupled from the old data; no interval
     * data is shared.
     * @param pcOther The statistics instance to initialize the data from
     * @see #BandwidthStatisticsImpl(BandwidthStatisticsIntervalImpl)
     */
    public BandwidthStatisticsImpl(final BandwidthStatistics pcOther) {
        super(pcOther);

        intervalLength = pcOther.getIntervalLength();

        for (final BandwidthStatisticsInterval lcInterval : pcOther.getIntervals()) {
            intervals.add(new BandwidthStatisticsIntervalImpl(lcInterval));
        }
    }

    /**
     * Aligns the times so they are a multiple of the interval length and before
     * the start time. If the start time is a multiple of the interval length,
     * it is kept unchanged, otherwise it's adjusted down.
     * @param pnTime Time (in whatever unit, but length must have same unit)
     * @param pnIntervalLength Length of the interval at that time
     * @return Modified time that is now aligned
     */
    private static long alignTime(final long pnTime, final long pnIntervalLength) {
        // For negative times the remainder is negative, so the result moves up toward zero instead
        // of down, e.g. -5 with length 10 gives 0.
        return pnTime - (pnTime % pnIntervalLength);
    }

    /**
     * Creates the first interval at the start time only when the list is empty; later calls do
     * nothing.
     */
    public final void ensureFirstIntervalAvailable() {
        if (intervals.size() == 0) {
            createInterval(getStartTime());
        }
    }

    /**
     * Creates a new interval and adds it to the list (interval must not exist yet).
     * @param pnStartTime Time that the interval must contain (aligned down to the interval boundary)
     * @return The interval created and added
     */
    private BandwidthStatisticsIntervalImpl createInterval(final long pnStartTime) {
        // First align the given time to the interval boundary to make sure we
        // always have intervals of the good length and that adjusted time is
        // actually before the given time
        final long lnIntervalStartTime = alignTime(pnStartTime, intervalLength);

        // Create the interval
        final BandwidthStatisticsIntervalImpl lcNewInterval = new BandwidthStatisticsIntervalImpl(
            lnIntervalStartTime, lnIntervalStartTime + intervalLength
        );

        // Scans back from the end to keep the list ordered by start time; adding traffic in time
        // order usually makes it append.
        int lnInsertPos = intervals.size();

        if (lnInsertPos > 0) {
            BandwidthStatisticsInterval lcPrev = intervals.get(lnInsertPos - 1);

            while (lnInsertPos > 0 && lcPrev != null && lcPrev.getStartTime() > lnIntervalStartTime) {
                lnInsertPos--;
                lcPrev = lnInsertPos > 0 ? intervals.get(lnInsertPos - 1) : null;
            }
        }

        // Insert the interval at the determined position
        intervals.add(lnInsertPos, lcNewInterval);

        // The statistics range is widened to cover the new interval, so the start and end never
        // sit inside a created interval.
        if (getStartTime() > lcNewInterval.getStartTime()) {
            // In case our start time ended up in a hole between stats intervals
            setStartTime(lcNewInterval.getStartTime());
        }

        if (getEndTime() < lcNewInterval.getEndTime()) {
            setEndTime(lcNewInterval.getEndTime());
        }

        return lcNewInterval;
    }

    /**
     * Adds the given interval into the list at a position that makes sure the
     * list remains ascendingly ordered by start times. The interval length
     * must match the length of the other intervals in the set. The given
     * interval should not overlap with existing intervals.
     * @param pcInterval The interval to add
     * @return The index it was inserted at
     */
    public final int addInterval(final BandwidthStatisticsIntervalImpl pcInterval) {
        final long lnRawStartTime = pcInterval.getStartTime();
        final long lnIntervalStartTime = alignTime(lnRawStartTime, intervalLength);
        // Only intervals starting on a multiple of the interval length are accepted, so every
        // entry lines up with the ones createInterval makes.
        if (lnRawStartTime != lnIntervalStartTime) {
            throw new IllegalArgumentException("given interval '" + pcInterval + "' is not aligned correctly: " + format(lnRawStartTime) + " instead of " + format(lnIntervalStartTime));
        }

        final long lnIntervalLength = pcInterval.getDuration();
        if (lnIntervalLength != intervalLength) {
            throw new IllegalArgumentException("given interval '" + pcInterval + "' has incompatible length: " + lnIntervalLength + " instead of " + intervalLength);
        }

        int lnInsertPos = intervals.size();

        if (lnInsertPos > 0) {
            // Determine the previous and next positions of the new interval
            BandwidthStatisticsInterval lcNext = null;
            BandwidthStatisticsInterval lcPrev = intervals.get(lnInsertPos - 1);
            // Walks back past every interval that starts later; afterwards lcPrev and lcNext are
            // the neighbours on each side of the insert position.
            while (lnInsertPos > 0 && lcPrev != null && lcPrev.getStartTime() > lnRawStartTime) {
                lnInsertPos--;
                lcNext = lcPrev;
                lcPrev = lnInsertPos > 0 ? intervals.get(lnInsertPos - 1) : null;
            }

            // Perform some validation, make sure it does not overlap with
            // existing intervals to not get inconsistencies and invalid stats
            if (lcNext != null && lcNext.overlaps(pcInterval)) {
                throw new IllegalArgumentException("given interval '" + pcInterval + "' overlaps with next existing interval '" + lcNext + "'");
            }

            if (lcPrev != null && lcPrev.overlaps(pcInterval)) {
                throw new IllegalArgumentException("given interval '" + pcInterval + "' overlaps with previous existing interval '" + lcPrev + "'");
            }
        }

        // Insert the interval at the determined position
        intervals.add(lnInsertPos, pcInterval);

        if (pcInterval.getStartTime() < getStartTime()) {
            setStartTime(pcInterval.getStartTime());
        }

        if (getEndTime() < pcInterval.getEndTime()) {
            setEndTime(pcInterval.getEndTime());
        }

        // The interval's counts are added to the totals; createInterval adds nothing because its
        // intervals start empty.
        super.updateCounts(pcInterval.getPacketCount(), pcInterval.getOctetCount());

        return lnInsertPos;
    }

    @Override
    public final long getIntervalLength() {
        return intervalLength;
    }

    @Override
    public final ReadOnlyList<BandwidthStatisticsInterval> getIntervals() {
        // Returns the live list as a ReadOnlyList, so callers see later updates.
        return intervals;
    }

    /**
     * Rounds a non-boundary end time up to the next boundary, e.g. 25 with length 10 gives 30; an
     * end already on a boundary stays unchanged.
     */
    public final void alignEndTimeToIntervalBoundary() {
        final long lnEndTime = getEndTime();
        final long lnAlignedEndTime = alignTime(lnEndTime, intervalLength);

        if (lnEndTime != lnAlignedEndTime) {
            setEndTime(lnAlignedEndTime + intervalLength);
        }
    }

    @Override
    public BandwidthStatisticsInterval getIntervalWithLowestTraffic() {
        final int lnIntervalCount = intervals.size();
        // Throws IndexOutOfBoundsException when there are no intervals.
        BandwidthStatisticsInterval lcLowest = intervals.get(0);
        BandwidthStatisticsIntervalImpl lcHoleInterval = null;
        BandwidthStatisticsInterval lcPrev = lcLowest;
        BandwidthStatisticsInterval lcInterval;
        long lnHoleStart;
        long lnHoleEnd;

        for (int lnIndex = 1; lnIndex < lnIntervalCount; lnIndex++) {
            lcInterval = intervals.get(lnIndex);

            // A start more than one length after the previous start means at least one missing
            // interval between them.
            if (lcInterval.getStartTime() > lcPrev.getStartTime() + intervalLength) {
                // There's a gap, use as lowest interval (unless hole was
                // already processed and a bigger hole exists)
                lnHoleStart = lcPrev.getEndTime() + 1;
                // The hole excludes both neighbours' boundary times, so its duration is two less
                // than the gap, e.g. neighbours 0..10 and 30..40 give a hole 11..29.
                lnHoleEnd = lcInterval.getStartTime() - 1;

                if (lcHoleInterval == null) {
                    lcHoleInterval = new BandwidthStatisticsIntervalImpl(lnHoleStart, lnHoleEnd);
                }
                else if (lnHoleEnd - lnHoleStart > lcHoleInterval.getDuration()) {
                    lcHoleInterval = new BandwidthStatisticsIntervalImpl(lnHoleStart, lnHoleEnd);
                }

                // A hole holds no traffic, so its rate is 0 and from here on only another hole can
                // replace it; later intervals with zero traffic never win because the comparison
                // is strict.
                lcLowest = lcHoleInterval;
            }

            if (lcInterval.getOctetsPerSecond() < lcLowest.getOctetsPerSecond()) {
                lcLowest = lcInterval;
            }

            lcPrev = lcInterval;
        }

        return lcLowest;
    }

    /**
     * Updates the data with the given network traffic. If the time is before
     * the current start time, the start time is moved back to the interval
     * boundary containing it.
     *
     * @param pnTime The time of the traffic
     * @param pnSize The size of the traffic in octets/bytes
     * @return The interval it was assigned to
     * @throws IllegalArgumentException If pnSize is negative
     */
    @Override
    public BandwidthStatisticsIntervalImpl update(final long pnTime, final long pnSize) {
        // Moving the start back first keeps the base update from rejecting the time as before the
        // start.
        if (pnTime < getStartTime()) {
            // Traffic is earlier than before, update starting time if necessary
            setStartTime(alignTime(pnTime, intervalLength));

            if (intervals.size() == 0 && getEndTime() < getStartTime() + intervalLength) {
                // No interval exists, expand the end time to force one to be created
                setEndTime(getStartTime() + intervalLength);
            }
        }

        // Updates the overall totals before the per-interval ones; the base update also moves the
        // end time forward to the packet time.
        super.update(pnTime, pnSize);

        BandwidthStatisticsIntervalImpl lcIntervalWithTime = null;

        if (intervals.size() > 0) {
            int lnIndex = intervals.size() - 1;
            lcIntervalWithTime = (BandwidthStatisticsIntervalImpl)intervals.get(lnIndex);

            // Searches from the newest interval backward, since traffic usually arrives for the
            // latest interval.
            while (lnIndex > 0 && pnTime < lcIntervalWithTime.getStartTime()) {
                lcIntervalWithTime = (BandwidthStatisticsIntervalImpl)intervals.get(--lnIndex);
            }

            // Time lies before the first interval or in a gap after the found one
            if (pnTime < lcIntervalWithTime.getStartTime()
                || pnTime >= lcIntervalWithTime.getStartTime() + intervalLength) {
                // The time is before the first interval or in a gap, so a new aligned interval is
                // created for it and kept in order.
                lcIntervalWithTime = createInterval(pnTime);
            }
        }
        else {
            lcIntervalWithTime = createInterval(pnTime);
        }

        lcIntervalWithTime.update(pnTime, pnSize);

        return lcIntervalWithTime;
    }

    /**
     * {@inheritDoc}<br>
     * Checks the interval length and the list of intervals.
     */
    @Override
    protected boolean isEqual(final Object pcOther) {
        // Only called after equals has checked that both classes match, so the cast cannot fail.
        final BandwidthStatisticsImpl lcOther = (BandwidthStatisticsImpl)pcOther;

        return super.isEqual(pcOther)
            && EqualTool.equals(intervalLength, lcOther.intervalLength)
            && EqualTool.equals(intervals, lcOther.intervals)
        ;
    }

    /**
     * {@inheritDoc}<br>
     * Includes the interval length and the list of intervals.
     */
    @Override
    protected int computeHashCode() {
        return HashTool.combine(new int[] {
            super.computeHashCode(),
            HashTool.compute(intervalLength),
            HashTool.compute(intervals)
        });
    }

    @Override
    public String toString() {
        return super.toString()
            + ", " + intervals.size() + " intervals of length " + intervalLength + " ms"
        ;
    }
}
