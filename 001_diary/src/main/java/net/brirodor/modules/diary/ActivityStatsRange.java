/*
 * Accumulates, for one named time range, the active time and the number of distinct days with
 * activity, then derives hourly averages and a share of the overall time in finish. ActivityStats
 * feeds addOverlap the clipped activity intervals; finish must run after the last of them, and
 * reset returns all counters to the unseen state.
 */
package net.brirodor.modules.diary;

import java.util.Calendar;

import net.brirodor.util.TimeInterval;

public final class ActivityStatsRange
{
    private static final double MILLIS_PER_DAY  = 24 * 60 * 60 * 1000;
    private static final double MILLIS_PER_HOUR = 60 * 60 * 1000;

    private final String name;
    private final TimeInterval range;
    private long         activeDuration;
    /**
     * Span of the days already counted; a start of 0 marks that no day has been seen yet.
     */
    private final TimeInterval seenDays;
    private int          rangeDays;
    private int          activeDays;
    private double       activeHours;
    private double       activeHoursPerDay;
    private double       activeHoursPerActiveDay;
    private double       rangeActivityPercentage;

    public ActivityStatsRange(String pName, TimeInterval pRange)
    {
        if ((pName == null) || (pRange == null))
            throw new NullPointerException();

        name = pName;
        range = pRange;
        seenDays = new TimeInterval();
    }

    public final String getName()
    {
        return name;
    }

    public final TimeInterval getRange()
    {
        return range;
    }

    public final long getActiveDuration()
    {
        return activeDuration;
    }

    public final TimeInterval getSeenDays()
    {
        return seenDays;
    }

    public final int getRangeDays()
    {
        return rangeDays;
    }

    public final int getActiveDays()
    {
        return activeDays;
    }

    public final double getActiveHours()
    {
        return activeHours;
    }

    public final double getActiveHoursPerDay()
    {
        return activeHoursPerDay;
    }

    public final double getActiveHoursPerActiveDay()
    {
        return activeHoursPerActiveDay;
    }

    public final double getRangeActivityPercentage()
    {
        return rangeActivityPercentage;
    }

    void addOverlap(TimeInterval pIntersection)
    {
        // Only the part of the interval inside this range counts.
        TimeInterval lInterval = range.getOverlap(pIntersection);

        if (lInterval != null)
        {
            activeDuration += lInterval.getDuration();
            // Days are counted only for intervals ending past the last counted day, so overlaps
            // should arrive in order of end time; an interval ending earlier adds duration but no
            // days.
            if (lInterval.getEnd() > seenDays.getEnd())
            {
                // The interval is widened with extendToFieldBoundaries on the DATE field and its
                // start moved past days already counted, so each day counts once: 09:00-11:00 on
                // day one adds one day, a later 14:00-15:00 the same day adds none, and
                // 10:00-11:00 on day two adds one more.
                lInterval.extendToFieldBoundaries(Calendar.DATE);

                if (seenDays.getEnd() > lInterval.getStart())
                    lInterval.setStart(seenDays.getEnd());

                // Whole days in the remaining span, rounded to the nearest day.
                activeDays += Math.round(lInterval.getDuration() / MILLIS_PER_DAY);
                if (seenDays.getStart() == 0L)
                    seenDays.setInterval(lInterval.getStart(), lInterval.getStart());
                // Extends the seen span to just before the widened interval's end.
                seenDays.extendTo(lInterval.getEnd() - 1);
            }
        }
    }

    void finish(double pfTotalDuration)
    {
        // Whole days in the range, truncated; when the range is shorter than a day this gives 0,
        // and the rounded span of seen days is used instead.
        rangeDays               = (int)(range.getDuration() / (24 * 60 * 60 * 1000));
        if (rangeDays == 0)
            rangeDays = (int) Math.round(seenDays.getDuration() / MILLIS_PER_DAY);
        activeHours             = activeDuration / MILLIS_PER_HOUR;
        // Math.max keeps both divisors at least 1, so empty ranges yield 0 rather than dividing by
        // zero. Example: 10.5 active hours over a 7-day range with 3 active days give 1.5 hours
        // per day and 3.5 per active day.
        activeHoursPerDay       = activeHours / Math.max(rangeDays, 1);
        activeHoursPerActiveDay = activeHours / Math.max(activeDays, 1);
        // A fraction, not multiplied by 100: 3 active hours out of an overall 12 give 0.25, and no
        // overall time gives 0.
        rangeActivityPercentage = (pfTotalDuration > 0.0) ? ((double) activeDuration / pfTotalDuration) : 0.0;
    }

    public void reset()
    {
        activeDuration          = 0L;
        // Restores the unseen marker that addOverlap checks before setting the span's first day.
        seenDays.setInterval(0L, 0L);
        rangeDays               = 0;
        activeDays              = 0;
        activeHours             = 0.0;
        activeHoursPerDay       = 0.0;
        activeHoursPerActiveDay = 0.0;
        rangeActivityPercentage = 0.0;
    }

    @Override
    public String toString()
    {
        return (name + " (" + range.toString() + "): " + TimeInterval.formatDuration(activeDuration) + " on " + activeDays + " days");
    }
}
