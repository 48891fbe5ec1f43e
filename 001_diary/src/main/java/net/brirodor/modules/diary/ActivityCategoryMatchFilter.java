/*
 * Filters activities by matching a regular expression against each activity's category name as
 * returned by getAbsoluteName at a fixed, non-negative level.
 */
package net.brirodor.modules.diary;

import net.brirodor.util.RegularExpression;
import net.brirodor.util.RegularExpressionException;
import net.brirodor.util.filter.FilterAcceptPatternMatch;

public final class ActivityCategoryMatchFilter extends FilterAcceptPatternMatch<Activity>
{
    private final int level;

    public ActivityCategoryMatchFilter(String pstrPattern, int pnLevel)
            throws RegularExpressionException
    {
        // The superclass takes the pattern before the level is checked, so a pattern error is
        // thrown before a negative level is reported.
        super(pstrPattern);

        if (pnLevel < 0)
            throw new IllegalArgumentException("pnLevel");
        else
            level = pnLevel;
    }

    public ActivityCategoryMatchFilter(RegularExpression pExpression, int pnLevel)
    {
        super(pExpression);

        if (pnLevel < 0)
            throw new IllegalArgumentException("pnLevel");
        else
            level = pnLevel;
    }

    @Override
    protected String getCandidateName(Activity pActivity)
    {
        // Categories are never null because setCategory rejects null, so only a null activity
        // fails here.
        return (pActivity.getCategory().getAbsoluteName(level));
    }
}
