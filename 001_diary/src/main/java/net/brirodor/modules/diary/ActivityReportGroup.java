/*
 * Accumulates the time that activities spend inside one report period, optionally broken down by
 * category. Each analyze call clips the activity to the group's interval and adds the overlap to
 * the group total and, when details are kept, to that category's ActivityReportDetail. Without
 * details the detail accessors behave as if the breakdown were empty.
 */
package net.brirodor.modules.diary;

import java.util.Iterator;

import net.brirodor.util.EmptyIterator;
import net.brirodor.util.OrderedHashMap;
import net.brirodor.util.TimeInterval;

public final class ActivityReportGroup
{
    // === ATTRIBUTES ====================================================================================================
    private final TimeInterval                     interval;
    private long                          totalDuration;
    /**
     * Null when the group was created without details; the count then reads 0, lookups return null
     * or 0, and getDetails yields an empty iterator.
     */
    private final OrderedHashMap<Category, ActivityReportDetail> details;

    // === CONSTRUCTORS ==================================================================================================
    public ActivityReportGroup(TimeInterval pInterval, boolean withDetails)
    {
        if (pInterval == null)
            throw new IllegalArgumentException("pInterval may not be null");

        interval = pInterval;
        totalDuration = 0L;
        details = withDetails ? new OrderedHashMap<Category, ActivityReportDetail>()
                              : null;
    }

    // === PROPERTIES ====================================================================================================
    public final TimeInterval getInterval()
    {
        return interval;
    }

    public final long getTotalDuration()
    {
        return totalDuration;
    }

    public final int getDetailCount()
    {
        return (details != null) ? details.size()
                                 : 0;
    }

    public final Iterator<ActivityReportDetail> getDetails()
    {
        return (details != null) ? details.valueIterator()
                                 : (Iterator<ActivityReportDetail>)new EmptyIterator();
    }

    public final ActivityReportDetail getDetail(Category pCategory)
    {
        return (details != null) ? details.get(pCategory) : null;
    }

    public final long getDetailDuration(Category pCategory)
    {
        ActivityReportDetail detail = getDetail(pCategory);

        return (detail != null) ? detail.getTotalDuration() : 0L;
    }

    // === ANALYZE =======================================================================================================
    public void analyze(Activity pActivity)
    {
        TimeInterval lIntersection;

        // A running activity is measured up to the current time, and only the part inside this
        // group's interval counts.
        lIntersection = interval.getOverlap(pActivity.getCurrentTimeInterval());
        if (lIntersection == null)
            return;

        long lnDuration = lIntersection.getDuration();

        // Zero-length overlaps neither change the total nor create a detail entry.
        if (lnDuration > 0)
        {
            totalDuration += lnDuration;
            if (details != null)
            {
                Category            category = pActivity.getCategory();
                ActivityReportDetail detail;

                // Details are keyed by the Category object; the first overlap for a category
                // creates its entry and later ones add to it.
                detail = details.get(category);
                if (detail != null)
                    detail.add(lnDuration);
                else
                    details.put(category,
                                new ActivityReportDetail(category,
                                                            lnDuration));
            }
        }
    }
}
