/*
 * Represents one timed diary activity: a start/end interval, a required category and an optional
 * list of comments. The interval is held in one mutable TimeInterval that the start and end
 * setters change in place. An activity whose interval is empty counts as running, and
 * getCurrentTimeInterval stretches such an activity to the present moment, which is how the
 * reports and statistics measure it. Equality and hashing cover category, interval and comments on
 * top of what Entry compares.
 */
package net.brirodor.modules.diary;

import java.util.ArrayList;
import java.util.Date;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.TimeInterval;

public final class Activity extends Entry
{
    // === ATTRIBUTES ====================================================================================================
    private TimeInterval     timeInterval;
    private Category         category;
    /**
     * Created by the first appendComment and set back to null by clearComments, so every reader
     * must handle null; the count then reads 0 and getComment throws IndexOutOfBoundsException.
     */
    private ArrayList<Comment> comments;

    // === CONSTRUCTORS ==================================================================================================
    public Activity(Category pCategory)
    {
        // Starts at the current time in milliseconds, with no separate end.
        this(new Date().getTime(), pCategory);
    }

    public Activity(long pnStart, Category pCategory)
    {
        // Passing the start as the end gives a zero-length interval, which contains treats as
        // open-ended.
        this(pnStart, pnStart, pCategory);
    }

    public Activity(long pnStart, long pnEnd, Category pCategory)
    {
        timeInterval = new TimeInterval(pnStart, pnEnd);
        // Goes through setCategory so the null check also applies at construction.
        setCategory(pCategory);
    }

    // === ENTRIES =======================================================================================================
    public final TimeInterval getTimeInterval()
    {
        return timeInterval;
    }

    public final long getStart()
    {
        return timeInterval.getStart();
    }

    public final void setStart(long pnStartDate)
    {
        timeInterval.setStart(pnStartDate);
    }

    public final long getEnd()
    {
        return timeInterval.getEnd();
    }

    public final void setEnd(long pnEndDate)
    {
        timeInterval.setEnd(pnEndDate);
    }

    /**
     * Running means the stored interval is empty; getCurrentTimeInterval uses the same test.
     */
    public final boolean isRunning()
    {
        return timeInterval.isEmpty();
    }

    public final TimeInterval getCurrentTimeInterval()
    {
        // A running activity gets a fresh interval ending at the current time, so each call yields
        // a later end; a finished one returns the stored interval itself, so changes made to the
        // result change this activity.
        if (timeInterval.isEmpty())
            return new TimeInterval(timeInterval.getStart(),
                                    new Date().getTime());
        else
            return timeInterval;
    }

    public final boolean contains(long pnDate)
    {
        boolean ret = false;
        long    lnStart = timeInterval.getStart();

        // A date counts when it is at or after the start and either at or before the end, or the
        // interval has zero length: with start 100 and end 200, both 150 and 200 are contained and
        // 250 is not; with start and end both 100, any date from 100 on is contained.
        if (lnStart <= pnDate)
        {
            long lnEnd = timeInterval.getEnd();

            ret = (pnDate <= lnEnd) || (lnStart == lnEnd);
        }

        return ret;
    }

    public final Category getCategory()
    {
        return category;
    }

    public final void setCategory(Category pCategory)
    {
        if (pCategory == null)
            throw new NullPointerException();
        category = pCategory;
    }

    public final int getCommentCount()
    {
        return (comments == null) ? 0
                                  : comments.size();
    }

    public final Comment getComment(int nIndex)
    {
        if (comments == null)
            throw new IndexOutOfBoundsException();
        return comments.get(nIndex);
    }

    public final void appendComment(Comment pComment)
    {
        if (pComment == null)
            throw new NullPointerException();
        if (comments == null)
            comments = new ArrayList<Comment>();
        comments.add(pComment);
    }

    public final void clearComments()
    {
        comments = null;
    }

    // === CLASS HANDLING ================================================================================================
    @Override
    protected boolean isEqual(Object pObject)
    {
        // The cast expects pObject to be an Activity; any other type throws ClassCastException.
        Activity lActivity = (Activity) pObject;

        return (super.isEqual(pObject) &&
                EqualTool.equals(category, lActivity.category) &&
                EqualTool.equals(timeInterval, lActivity.timeInterval) &&
                EqualTool.equals(comments, lActivity.comments));
    }

    @Override
    protected int computeHashCode()
    {
        // Hashes the same fields that isEqual compares, so equal activities share a hash code.
        return HashTool.combine(new int[] {
                                    super.computeHashCode(),
                                    HashTool.compute(category),
                                    HashTool.compute(timeInterval),
                                    HashTool.compute(comments)
                                });
    }

    @Override
    public String toString()
    {
        // Relies on category never being null, which setCategory enforces.
        return (timeInterval + " - " + category.toString());
    }
}
