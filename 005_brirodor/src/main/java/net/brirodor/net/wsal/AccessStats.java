/*
 * Collects web access statistics per time interval. registerHit first records the hit as a visit
 * (host plus interval) in AccessVisits, then adds it to the AccessStatsEntry of that visit's
 * interval, counting a visit only on the host's first hit there. condenseTo rebuilds both
 * structures at another granularity by mapping every source interval to its condensed interval.
 * Totals are summed over the entries or read from the visit count.
 */
package net.brirodor.net.wsal;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import net.brirodor.util.TimeGranularity;
import net.brirodor.util.TimeIntervalInfo;
import net.brirodor.util.stats.CountedObject;

public final class AccessStats
{
	private final AccessVisits visits;

	/**
	 * One entry per interval; keys are the intervals produced by the visits object.
	 */
	private final HashMap<TimeIntervalInfo, AccessStatsEntry> entries= new HashMap<TimeIntervalInfo, AccessStatsEntry>();


	public AccessStats()
	{
		this(TimeGranularity.DAILY);
	}

	public AccessStats(final TimeGranularity pGranularity)
	{
		super();

		this.visits= new AccessVisits(pGranularity);
	}

	public final TimeGranularity getGranularity()
	{
		return (this.visits.getGranularity());
	}

	public final AccessVisits getVisits()
	{
		return (this.visits);
	}

	public final int getSize()
	{
		return (this.entries.size());
	}

	public final void registerHit(final LogFileEntry pHit)
	{
		final CountedObject<AccessVisit> countedVisit= this.visits.registerHit(pHit);
		// A count of 1 means this is the first hit of this host in this interval, so the entry's
		// visit counter is raised only once per host and interval.
		final boolean firstVisit= countedVisit.getCount() == 1;
		final TimeIntervalInfo ti= countedVisit.getInstance().getTimeInterval();
		AccessStatsEntry e= this.entries.get(ti);

		if(e == null)
		{
			e= new AccessStatsEntry(ti);

			this.entries.put(ti, e);
		}

		// Adds a hit, a visit if first, and the response bytes.
		e.incrementBy(pHit, firstVisit);
	}

	public final AccessStats condenseTo(final TimeGranularity pGranularity)
	{
		final AccessStats stats= new AccessStats(pGranularity);

		// Only a granularity later in enum order than the current one is accepted; the same or an
		// earlier one throws.
		if(stats.getGranularity().ordinal() <= this.getGranularity().ordinal())
		{
			throw (new IllegalArgumentException("cannot condense "
				+ this.getGranularity() + " to " + pGranularity));
		}

		/* condense timed visits */
		final HashMap<TimeIntervalInfo, TimeIntervalInfo> intervalMap= new HashMap<TimeIntervalInfo, TimeIntervalInfo>();

		// Re-registering each visit with its hit count puts it into the coarser interval that
		// contains its start, and that pairing is recorded.
		for(final CountedObject<AccessVisit> sv: this.visits.getVisitsSortedByTime())
		{
			final CountedObject<AccessVisit> cv= stats.visits.registerVisits(sv);
			final TimeIntervalInfo sourceInterval= sv.getInstance().getTimeInterval();
			final TimeIntervalInfo condensedInterval= cv.getInstance().getTimeInterval();
			final TimeIntervalInfo mapTarget= intervalMap.get(sourceInterval);

			if(mapTarget == null)
			{
				intervalMap.put(sourceInterval, condensedInterval);
			}
			else if(!mapTarget.equals(condensedInterval))
			{
				throw (new IllegalStateException("source interval '" + sourceInterval
					+ "' mapped to different intervals: '" + mapTarget + "' vs '"
					+ condensedInterval + "'"));
			}
		}

		/* condense stats */
		for(final AccessStatsEntry e: this.getStatsSortedByTime())
		{
			final TimeIntervalInfo sourceInterval= e.getInterval();
			final TimeIntervalInfo condensedInterval= intervalMap.get(sourceInterval);

			// Every entry's interval should have been mapped by some visit in the first loop; an
			// entry without one cannot be placed.
			if(condensedInterval == null)
			{
				throw (new IllegalStateException("source interval '" + sourceInterval
					+ "' not mapped to a new interval"));
			}

			AccessStatsEntry condensedStats= stats.entries.get(condensedInterval);

			if(condensedStats == null)
			{
				condensedStats= new AccessStatsEntry(condensedInterval);

				stats.entries.put(condensedInterval, condensedStats);
			}

			// Hit, visit and byte counts of all source entries in one condensed interval are
			// summed into one entry.
			condensedStats.incrementBy(e);
		}

		return (stats);
	}

	public final void clear()
	{
		this.visits.clear();
		this.entries.clear();
	}

	/**
	 * Unlike clear, keeps the entries and their intervals but zeroes their counters.
	 */
	public final void reset()
	{
		this.visits.reset();

		for(final AccessStatsEntry e: this.entries.values())
			e.reset();
	}

	/**
	 * Retrieves all access stats entries sorted by time interval.
	 * @return an array of all known access stats entries
	 */
	public final AccessStatsEntry[] getStatsSortedByTime()
	{
		final AccessStatsEntry[] sorted= new AccessStatsEntry[this.entries.size()];

		this.entries.values().toArray(sorted);

		// AccessStatsEntry.compareByTime orders by descending start, so the most recent interval
		// comes first.
		Arrays.sort(sorted, new Comparator<AccessStatsEntry>()
		{
			public final int compare(final AccessStatsEntry pO1, final AccessStatsEntry pO2)
			{
				if(pO1 == pO2)
					return (0);
				else if(pO1 == null)
					return (-1);

				return (pO1.compareByTime(pO2));
			}
		});

		return (sorted);
	}

	public final int getTotalHitCount()
	{
		int r= 0;

		for(final AccessStatsEntry e: this.entries.values())
			r+= e.getHitCount();

		return (r);
	}

	public final int getTotalVisitCount()
	{
		return (this.visits.getSize());
	}

	public final long getTotalTrafficByteCount()
	{
		long r= 0;

		for(final AccessStatsEntry e: this.entries.values())
			r+= e.getByteCount();

		return (r);
	}
}
