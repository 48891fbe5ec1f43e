/*
 * Holds one category's accumulated time within a report group, with the category's level-1 name
 * fixed at creation for display and sorting.
 */
package net.brirodor.modules.diary;

public final class ActivityReportDetail
{
    private final Category category;
    private final String   categoryName;
    private long           totalDuration;

    public ActivityReportDetail(Category pCategory, long pnDuration)
    {
        category = pCategory;
        // The category must not be null, since its level-1 name is computed once here.
        categoryName = category.getAbsoluteName(1);
        add(pnDuration);
    }

    public final Category getCategory()
    {
        return category;
    }

    public final String getCategoryName()
    {
        return categoryName;
    }

    public final long getTotalDuration()
    {
        return totalDuration;
    }

    public final void add(long pnDuration)
    {
        // Negative durations are rejected, so the total never decreases.
        if (pnDuration < 0)
            throw new IllegalArgumentException("pnDuration must be >= 0 but is " + pnDuration);
        totalDuration += pnDuration;
    }
}
