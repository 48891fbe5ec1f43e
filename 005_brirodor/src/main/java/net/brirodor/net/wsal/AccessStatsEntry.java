package net.brirodor.net.wsal;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.CompareTool;
import net.brirodor.util.TimeIntervalInfo;

public final class AccessStatsEntry
{
	private final TimeIntervalInfo interval;

	private int hitCount;

	private int visitCount;

	private long byteCount;

	public AccessStatsEntry(final TimeIntervalInfo pInterval)
	{
		super();

		this.interval= ArgumentTool.nonNullArgument(pInterval, "pInterval");

		// Empty intervals are refused so every entry covers real time.
		if(this.interval.isEmpty())
			throw (new IllegalArgumentException("pInterval may not be empty"));
	}

	public final TimeIntervalInfo getInterval()
	{
		return (this.interval);
	}

	public final int getHitCount()
	{
		return (this.hitCount);
	}

	public final void setHitCount(final int pnCount)
	{
		this.hitCount= ArgumentTool.nonNegativeValue(pnCount, "pnCount");
	}

	public final int getVisitCount()
	{
		return (this.visitCount);
	}

	public final void setVisitCount(final int pnCount)
	{
		this.visitCount= ArgumentTool.nonNegativeValue(pnCount, "pnCount");
	}

	public final long getByteCount()
	{
		return (this.byteCount);
	}

	public final void setByteCount(final long pnCount)
	{
		this.byteCount= ArgumentTool.nonNegativeValue(pnCount, "pnCount");
	}

	public final void incrementBy(final LogFileEntry pHit, final boolean pbVisit)
	{
		this.hitCount++;

		if(pbVisit)
			this.visitCount++;

		// The null check runs after the counters are bumped, so a null hit still increments them
		// before throwing.
		this.byteCount+= Math.max(0, ArgumentTool.nonNullArgument(pHit, "pHit").getParsedResponseByteCount());
	}

	/**
	 * Null pOther throws NullPointerException; counters are summed without range checks.
	 */
	public final void incrementBy(final AccessStatsEntry pOther)
	{
		this.hitCount+= pOther.hitCount;
		this.visitCount+= pOther.visitCount;
		this.byteCount+= pOther.byteCount;
	}

	public final void reset()
	{
		this.hitCount= 0;
		this.visitCount= 0;
		this.byteCount= 0;
	}

	/**
	 * Performs a non-null-matching comparison between <code>this</code> and the
	 * given <code>pOther</code> stats entry by their
	 * {@linkplain #getInterval() time intervals} in descending manner.
	 *
	 * @param pOther the other stats entry instance to compare to
	 * @return a negative integer, zero, or a positive integer as this object is
	 *         less than, equal to, or greater than the given <code>pOther</code>
	 *         object.
	 */
	public final int compareByTime(final AccessStatsEntry pOther)
	{
		if(this == pOther)
			return (0);
		else if(pOther == null)
			return (1);

		/* sort such as to show most recent values 'first' */
		return (CompareTool.compare(pOther.interval.getStart(), this.interval.getStart()));
	}
}
