/*
 * Counts hits per visit, where a visit is a host identification within one time interval of a
 * fixed granularity. registerHit and registerVisits both turn a timestamp into its interval,
 * reusing the previous interval when the timestamp still falls inside it, and pass the resulting
 * visit to CounterStats. AccessStats relies on the returned counted object to detect first hits
 * and to condense visits into a coarser granularity.
 */
package net.brirodor.net.wsal;

import java.util.Arrays;
import java.util.Comparator;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.TimeGranularity;
import net.brirodor.util.TimeInterval;
import net.brirodor.util.stats.CountedObject;
import net.brirodor.util.stats.CounterStats;

public final class AccessVisits
{
	private final TimeGranularity granularity;

	private final CounterStats<AccessVisit> counterStats= new CounterStats<AccessVisit>();

	/**
	 * Cache of the interval used last; consecutive log entries usually fall into the same
	 * interval, so the interval lookup is skipped for them.
	 */
	private transient TimeInterval lastInterval;

	public AccessVisits()
	{
		this(TimeGranularity.DAILY);
	}

	public AccessVisits(final TimeGranularity pGranularity)
	{
		super();

		this.granularity= ArgumentTool.nonNullArgument(pGranularity, "pGranularity");
	}

	public final TimeGranularity getGranularity()
	{
		return (this.granularity);
	}

	public final CounterStats<AccessVisit> getStats()
	{
		return (this.counterStats);
	}

	/**
	 * Retrieves all visits sorted by the ascending date (time) of the first hit.
	 *
	 * @return an array of all known visits
	 */
	public final CountedObject<AccessVisit>[] getVisitsSortedByTime()
	{
		final CountedObject<AccessVisit>[] visits= this.counterStats.getStats();

		Arrays.sort(visits, new Comparator<CountedObject<AccessVisit>>()
		{
			public final int compare(final CountedObject<AccessVisit> pO1,
				final CountedObject<AccessVisit> pO2)
			{
				if(pO1 == pO2)
					return (0);
				else if(pO1 == null)
					return (-1);

				return (pO1.getInstance().compareByTime(pO2.getInstance()));
			}
		});

		return (visits);
	}

	public final double getAverageHits()
	{
		final int s= this.counterStats.getSize();

		// Average hits per visit, e.g. 12 hits over 3 visits gives 4.0; zero when there are no
		// visits, to avoid dividing by zero.
		return (s > 0 ? (double) this.counterStats.getTotalCount() / s : 0);
	}

	public final int getSize()
	{
		return (this.counterStats.getSize());
	}

	public final CountedObject<AccessVisit> registerHit(final LogFileEntry pHit)
	{
		final long uts= pHit.getParsedTimestamp();
		// A timestamp outside the cached interval gets a fresh interval, which then replaces the
		// cache.
		final TimeInterval ti= this.lastInterval != null && this.lastInterval.contains(uts)
			? this.lastInterval
			: TimeInterval.intervalOf(uts, this.granularity);

		this.lastInterval= ti;

		return (this.counterStats.count(new AccessVisit(pHit.getHostIdentification(), ti)));
	}

	public final CountedObject<AccessVisit> registerVisits(final CountedObject<AccessVisit> pVisit)
	{
		final AccessVisit v= pVisit.getInstance();
		final long uts= v.getTimeInterval().getStart();
		// Uses the start of the source visit's interval, so a visit lands in the interval of this
		// granularity that holds its start.
		final TimeInterval ti= this.lastInterval != null && this.lastInterval.contains(uts)
			? this.lastInterval
			: TimeInterval.intervalOf(uts, this.granularity);

		this.lastInterval= ti;

		// Adds the source visit's full hit count rather than one, so hit totals survive
		// condensing.
		return (this.counterStats.count(new AccessVisit(v.getHostIdentification(), ti), pVisit
			.getCount()));
	}

	public final void clear()
	{
		this.counterStats.clear();
		// Drops the cached interval so it cannot outlive the counters it was used for.
		this.lastInterval= null;
	}

	public final void reset()
	{
		this.counterStats.reset();
		this.lastInterval= null;
	}
}
