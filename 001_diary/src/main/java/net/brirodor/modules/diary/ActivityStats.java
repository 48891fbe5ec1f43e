/*
 * Computes usage statistics for a set of named ranges. Each accepted activity is clipped to the
 * limits and fed to an internal overall range and to every registered range; finishAnalysis then
 * turns the raw totals into averages, using the overall active time as the base for each range's
 * share. Ranges must be added before analysis to see all activities, finishAnalysis must follow
 * the last analyze call, and reset clears the totals without removing ranges.
 */
package net.brirodor.modules.diary;

import java.util.ArrayList;
import java.util.Iterator;

import net.brirodor.util.TimeInterval;
import net.brirodor.util.filter.Filter;

public final class ActivityStats
{
    // === ATTRIBUTES ====================================================================================================
    // interface
    private final TimeInterval limits = TimeInterval.always();
    private Filter<Activity> filter;

    // stored data for output
    private final ActivityStatsRange          overallRange;
    private final ArrayList<ActivityStatsRange> ranges;

    // === CONSTRUCTORS ==================================================================================================

    /**
     * Creates a new ActivityStats.
     */
    public ActivityStats()
    {
       // Covers all time and is never exposed; it only supplies the total against which each
       // range's share is measured.
       overallRange = new ActivityStatsRange("internal", TimeInterval.always());
       ranges = new ArrayList<ActivityStatsRange>();
    }

    // === PROPERTIES ====================================================================================================
    /**
     * Returns the limits to use for this report.
     * @return limits to use for this report
     */
    public final TimeInterval getLimits()
    {
        return limits;
    }

    public final Filter getFilter()
    {
        return filter;
    }

    /**
     * Sets the filter for the records to consider.
     * @param pFilter filter for the records to consider
     */
    public final void setFilter(Filter<Activity> pFilter)
    {
        filter = pFilter;
    }

    public final int getRangeCount()
    {
        return ranges.size();
    }

    public final ActivityStatsRange getRange(int anIndex)
    {
        return ranges.get(anIndex);
    }

    public Iterator<ActivityStatsRange> getRanges()
    {
        return ranges.iterator();
    }

    public void addRange(ActivityStatsRange pRange)
    {
        if (pRange == null)
            throw new NullPointerException();
        ranges.add(pRange);
    }

    // === ANALYZE =======================================================================================================
    public void analyze(Activity pActivity)
    {
        // A null filter accepts every activity; running activities are measured up to the current
        // time.
        if ((filter == null) || filter.accept(pActivity))
        {
            TimeInterval lIntersection = limits.getOverlap(pActivity.getCurrentTimeInterval());

            if (lIntersection != null)
            {
                // The overall range and every user range get the same clipped interval, and each
                // clips it again to its own range.
                overallRange.addOverlap(lIntersection);
                for (ActivityStatsRange range : ranges)
                    range.addOverlap(lIntersection);
            }
        }
    }

    public void analyze(Iterator pActivities)
    {
        // Each element must be an Activity; anything else throws ClassCastException.
        while (pActivities.hasNext())
            analyze((Activity) pActivities.next());
    }

    public void finishAnalysis()
    {
        // Shares are relative to all accepted time within the limits, so ranges that overlap or
        // leave gaps need not add up to 1.
        double lfTotalDuration = overallRange.getActiveDuration();

        for (ActivityStatsRange range : ranges)
            range.finish(lfTotalDuration);
    }

    // === RESETTING =====================================================================================================
    public void reset()
    {
        // Zeroes the totals of every range, but the list of ranges is kept.
        overallRange.reset();
        for (ActivityStatsRange range : ranges)
            range.reset();
    }
}
