package net.brirodor.net.wsal;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.CompareTool;
import net.brirodor.util.DateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.TimeIntervalInfo;

public final class AccessVisit
{
	private final String hostIdentification;

	private final TimeIntervalInfo timeInterval;

	public AccessVisit(final String pHostIdentification, final TimeIntervalInfo pTimeInterval)
	{
		super();

		this.hostIdentification= ArgumentTool.nonNullArgument(pHostIdentification, "pHostIdentification");
		this.timeInterval= ArgumentTool.nonNullArgument(pTimeInterval, "pTimeInterval");

		// Visits with empty intervals are refused.
		if(this.timeInterval.isEmpty())
			throw (new IllegalArgumentException("pTimeInterval may not be empty"));
	}

	public final String getHostIdentification()
	{
		return (this.hostIdentification);
	}

	public final TimeIntervalInfo getTimeInterval()
	{
		return (this.timeInterval);
	}

	public final boolean equals(final Object pOther)
	{
		if(pOther == this)
			return (true);

		if(pOther == null || this.getClass() != pOther.getClass())
			return (false);

		return isEqualTo(pOther);
	}

	/**
	 * Two visits are equal when host and interval match, so one host counts once per interval.
	 */
	private boolean isEqualTo(final Object pOther)
	{
		final AccessVisit o= (AccessVisit) pOther;

		return (EqualTool.equals(this.hostIdentification, o.hostIdentification) && EqualTool
			.equals(this.timeInterval, o.timeInterval));
	}

	public final int hashCode()
	{
		return (HashTool.combine(this.getClass().hashCode(), this.computeHash()));
	}

	private int computeHash()
	{
		return (HashTool.combine(HashTool.compute(this.hostIdentification),
			HashTool.compute(this.timeInterval)));
	}

	public String toString()
	{
		return (DateTool.format("yyyy-MM-dd", this.timeInterval.getStart()) + "/"
			+ this.hostIdentification);
	}

	/**
	 * Performs a non-null-matching comparison between <code>this</code> and the
	 * given <code>pOther</code> visit by their
	 * {@linkplain #getTimeInterval() time intervals} in ascending manner.
	 *
	 * @param pOther the other visit to compare to
	 * @return a negative integer, zero, or a positive integer as this object is
	 *         less than, equal to, or greater than the given <code>pOther</code>
	 *         object.
	 */
	public final int compareByTime(final AccessVisit pOther)
	{
		if(this == pOther)
			return (0);
		else if(pOther == null)
			return (1);

		// Ascending by interval start; equal starts compare as 0 regardless of host.
		return (CompareTool.compare(this.timeInterval.getStart(), pOther.timeInterval.getStart()));
	}
}
