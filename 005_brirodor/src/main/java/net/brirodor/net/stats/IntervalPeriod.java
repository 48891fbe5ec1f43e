package net.brirodor.net.stats;

import java.util.Calendar;

import org.jfree.data.time.RegularTimePeriod;

/**
 * A JFreeChart time period of any length, given by its first and last millisecond; start and end
 * may be equal. Periods are ordered by their start.
 */
public final class IntervalPeriod extends RegularTimePeriod {

    private static final long serialVersionUID = 1L;

    private final long start;
    private final long end;

    /**
     * Creates the period between the given times.
     * @param pnStart First millisecond (Java time)
     * @param pnEnd Last millisecond (Java time), not before pnStart
     */
    public IntervalPeriod(final long pnStart, final long pnEnd) {
        start = pnStart;
        end = pnEnd;
    }

    /**
     * Returns the period of the same length that ends the millisecond before this one starts.
     * @return The previous period
     */
    @Override
    public RegularTimePeriod previous() {
        // Same length, ending just before start: a period of 100..109 has the previous period
        // 90..99.
        return new IntervalPeriod(start - 1 - (end - start), start - 1);
    }

    /**
     * Returns the period of the same length that starts the millisecond after this one ends.
     * @return The next period
     */
    @Override
    public RegularTimePeriod next() {
        // Same length, starting just after end: a period of 100..109 has the next period 110..119.
        return new IntervalPeriod(end + 1, end + 1 + (end - start));
    }

    /**
     * The start is the serial index.
     * @return The first millisecond
     */
    @Override
    public long getSerialIndex() {
        // Periods with the same start but different ends share one serial index.
        return start;
    }

    /**
     * Nothing to peg: the period is fixed in milliseconds.
     * @param pcCalendar Not used
     */
    @Override
    public void peg(final Calendar pcCalendar) {
        // the bounds do not depend on a calendar
    }

    @Override
    public long getFirstMillisecond() {
        return start;
    }

    @Override
    public long getFirstMillisecond(final Calendar pcCalendar) {
        // The calendar is ignored because the bounds are absolute milliseconds.
        return start;
    }

    @Override
    public long getLastMillisecond() {
        return end;
    }

    @Override
    public long getLastMillisecond(final Calendar pcCalendar) {
        return end;
    }

    /**
     * Orders periods by start, then by end.
     * @param pcOther The period to compare with
     * @return Below, equal to or above 0 as this period comes before, with or after pcOther
     */
    @Override
    public int compareTo(final Object pcOther) {
        // Any other period type fails here with a ClassCastException.
        final IntervalPeriod lOther = (IntervalPeriod) pcOther;
        final int lResult = Long.compare(start, lOther.start);
        // Equal starts are ordered by end, so compareTo gives 0 exactly when equals holds.
        return (lResult != 0) ? lResult : Long.compare(end, lOther.end);
    }

    @Override
    public boolean equals(final Object pcOther) {
        return (pcOther instanceof IntervalPeriod)
            && (((IntervalPeriod) pcOther).start == start)
            && (((IntervalPeriod) pcOther).end == end);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal periods hash alike.
        return Long.hashCode(start) * 31 + Long.hashCode(end);
    }
}
