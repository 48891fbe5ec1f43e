/*
 * Filters activities by category subtree: an activity passes when its category is the configured
 * one or one that isChildOf places below it.
 */
package net.brirodor.modules.diary;

import net.brirodor.util.filter.FilterBase;

public final class ActivityCategoryFilter extends FilterBase<Activity>
{
    // === EXPORTED FIELDS ===============================================================================================
    public static final String NAME = "category";

    // === ATTRIBUTES ====================================================================================================
    private final Category category;

    // === CONSTRUCTORS ==================================================================================================
    /**
     * Creates a new ActivityCategoryFilter.
     */
    public ActivityCategoryFilter(Category pCategory)
    {
        // A category is mandatory because isAcceptable compares every candidate against it.
        if (pCategory == null)
            throw new NullPointerException("pCategory");
        category = pCategory;
    }

    @Override
    public final String toString()
    {
        return ("category '" + category.getAbsoluteName() + "'");
    }

    @Override
    protected final boolean isAcceptable(Activity pActivity)
    {
        boolean ret = false;

        // A null activity is rejected instead of failing.
        if (pActivity != null)
        {
            Category lCategory = pActivity.getCategory();

            // The configured category matches by identity (==), not equals; any other category
            // passes only if isChildOf reports it below the configured one.
            if (lCategory != null)
                ret = (category == lCategory) || lCategory.isChildOf(category);
        }

        return ret;
    }

    protected final boolean isNullSupported()
    {
        return false;
    }
}
