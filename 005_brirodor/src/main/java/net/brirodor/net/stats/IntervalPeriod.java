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
     * Creates the period from pStart to pEnd (Java milliseconds).
     */
    public IntervalPeriod(final long pStart, final long pEnd) {
        start = pStart;
        end = pEnd;
    }

    /**
     * Returns the period of the same length that ends where this one starts.
     */
    @Override
    public RegularTimePeriod previous() {
        return new IntervalPeriod(start - (end - start), start);
    }

    /**
     * Returns the period of the same length that starts where this one ends.
     */
    @Override
    public RegularTimePeriod next() {
        return new IntervalPeriod(end, end + (end - start));
    }

    /** The start is the serial index. */
    @Override
    public long getSerialIndex() {
        return start;
    }

    /** Nothing to peg: the period is fixed in milliseconds. */
    @Override
    public void peg(final Calendar pCalendar) {
        // the bounds do not depend on a calendar
    }

    @Override
    public long getFirstMillisecond() {
        return start;
    }

    @Override
    public long getFirstMillisecond(final Calendar pCalendar) {
        return start;
    }

    @Override
    public long getLastMillisecond() {
        return end;
    }

    @Override
    public long getLastMillisecond(final Calendar pCalendar) {
        return end;
    }

    /**
     * Orders periods by start, then by end.
     */
    @Override
    public int compareTo(final Object pOther) {
        final IntervalPeriod lOther = (IntervalPeriod) pOther;
        final int lResult = Long.compare(start, lOther.start);
        return (lResult != 0) ? lResult : Long.compare(end, lOther.end);
    }

    @Override
    public boolean equals(final Object pOther) {
        return (pOther instanceof IntervalPeriod)
            && (((IntervalPeriod) pOther).start == start)
            && (((IntervalPeriod) pOther).end == end);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(start) * 31 + Long.hashCode(end);
    }
}
