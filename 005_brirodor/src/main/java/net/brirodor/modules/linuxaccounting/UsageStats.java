package net.brirodor.modules.linuxaccounting;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.TimeGranularity;
import net.brirodor.util.TimeInterval;
import net.brirodor.util.TimeIntervalInfo;

/**
 * Statistics of command usage.
 * By default, this implementation provides access to the
 * command usage on an hourly basis (but there remains
 * a possibility to condense the command usage into longer
 * time-intervals such as e.g. monthly data as well).
 */
public final class UsageStats {

	private final TimeGranularity granularity;
	/**
	 * Each interval maps to exactly one entry. The keys must have consistent equals and hashCode,
	 * because TimeInterval and TimeIntervalInfo keys are mixed.
	 */
	private final HashMap<TimeIntervalInfo,UsageStatsEntry> statsByInterval = new HashMap<TimeIntervalInfo,UsageStatsEntry>();

	/**
	 * This is a cache of the last interval used, which speeds up registering commands that arrive
	 * in time order.
	 */
	private transient TimeInterval lastInterval;

	////////////////////////////////////////////////////////////////

	/**
	 * Creates a new instance with hourly granularity.
	 * To change the granularity if need be, the whole
	 * instance can be condensed using {@link #condenseTo}
	 * with even larger time-intervals.
	 */
	public UsageStats() {
		this(TimeGranularity.HOURLY);
	}

	/**
	 * Creates a new instance with the specified granularity.
	 */
	public UsageStats(final TimeGranularity pGranularity) {
		granularity = ArgumentTool.nonNullArgument(pGranularity, "pGranularity");
	}

	////////////////////////////////////////////////////////////////

	/**
	 * Gets the granularity of the statistics.
	 */
	public final TimeGranularity getGranularity() {
		return granularity;
	}

	/**
	 * Gets the number of time-intervals available.
	 */
	public final int getSize() {
		return statsByInterval.size();
	}

	////////////////////////////////////////////////////////////////

	/** Registers the specified process. */
	public final void registerCommand(final LinuxAcctEntry pProcess) {
		final long processStartTimeMilli = pProcess.getProcessStartTimeMilli();
		// The cached interval is reused when the next process falls into it, which avoids building
		// a new interval for consecutive entries in the same period.
		final TimeInterval interval = ((lastInterval != null) && lastInterval.contains(processStartTimeMilli))
			? lastInterval
			: TimeInterval.intervalOf(processStartTimeMilli, granularity);

		lastInterval = interval;  // cache for subsequent use

		UsageStatsEntry stats = statsByInterval.get(interval);
		if (stats == null) {
			stats = new UsageStatsEntry(interval);
			statsByInterval.put(interval, stats);
		}

		stats.incrementBy(pProcess);
	}

	////////////////////////////////////////////////////////////////

	/**
	 * Condenses the stats by increasing granularity.
	 * It is <b>not</b> possible to refine the stats.
	 *
	 * @param pGranularity the coarser granularity; must be coarser than that of this instance
	 * @throws IllegalArgumentException
	 * @return the condensed data set
	 */
	public final UsageStats condenseTo(final TimeGranularity pGranularity) {
		final UsageStats res = new UsageStats(pGranularity);
		// The target granularity must be strictly coarser, judged by enum ordinal, so the enum
		// order must run from fine to coarse. Equal or finer granularities are rejected.
		if (res.getGranularity().ordinal() <= getGranularity().ordinal()) {
			throw new IllegalArgumentException("cannot condense " + getGranularity() + " to " + pGranularity);
		}

		// transform original interval into target granularity interval
		// and cache transformation result
		final HashMap<TimeIntervalInfo,TimeIntervalInfo> newIntervals = new HashMap<TimeIntervalInfo,TimeIntervalInfo>();

		for (final UsageStatsEntry stats : getStatsSortedByTime()) {
			final TimeIntervalInfo oldInterval = stats.getInterval();
			// This caches the mapping from old intervals to new ones, so the coarse interval is
			// computed once per source interval.
			TimeIntervalInfo newInterval = newIntervals.get(oldInterval);
			if (newInterval == null) {  // not yet in newIntervals
				// Each source interval is placed by its start time alone, so it goes wholly into
				// the coarse interval containing that start.
				newInterval = TimeInterval.intervalOf(oldInterval.getStart(), pGranularity);
				newIntervals.put(oldInterval, newInterval);
			}

			UsageStatsEntry newStats = res.statsByInterval.get(newInterval);
			if (newStats == null) {  // not yet contained in newStats
				newStats = new UsageStatsEntry(newInterval);
				res.statsByInterval.put(newInterval, newStats);
			}

			newStats.incrementBy(stats);
		}

		return res;
	}

	////////////////////////////////////////////////////////////////

	/** Removes all stats. */
	public final void clear() {
		statsByInterval.clear();
	}

	/**
	 * Resets the all entries to zero, but does <b>not</b> remove them.
	 * In contrast with {@link #clear}, all {@link UsageStatsEntry} instances
	 * are retained.
	 */
	public final void reset() {
		final Iterator<UsageStatsEntry> iter = statsByInterval.values().iterator();
		while (iter.hasNext()) {
			(iter.next()).reset();
		}
	}

	/**
	 * Gets all time-intervals contained in the usage stats,
	 * sorted by ascending time.
	 */
	public final UsageStatsEntry[] getStatsSortedByTime() {

		final UsageStatsEntry[] stats = new UsageStatsEntry[statsByInterval.size()];
		statsByInterval.values().toArray(stats);

		// sort by ascending start time
		Arrays.sort(stats, new Comparator<UsageStatsEntry>() {
			public final int compare(final UsageStatsEntry pStats1, final UsageStatsEntry pStats2) {
				// Nulls sort first. The map never holds null values, so this only guards the
				// comparator.
				if (pStats1 == pStats2) {
					return 0;
				} else if (pStats1 == null) {
					return -1;
				} else {
					return pStats1.compareByTime(pStats2);
				}
			}
		});

		return stats;
	}

	//----------------------------------------------------------------

	/** Gets the total number of commands. */
	public final int getTotalCommandCount() {
		// This is an int sum across intervals, which can overflow for very large counts.
		int l = 0;
		final Iterator<UsageStatsEntry> iter = statsByInterval.values().iterator();
		while (iter.hasNext()) {
			l += (iter.next()).getCommandCount();
		}
		return l;
	}

	/** Gets the total time for running commands, in seconds from launch to exit. */
	public final float getTotalElapsedTimeSec() {
		float v = 0f;
		final Iterator<UsageStatsEntry> iter = statsByInterval.values().iterator();
		while (iter.hasNext()) {
			v += (iter.next()).getElapsedTimeSec();
		}
		return v;
	}

	/** Gets the total CPU time for running commands, in seconds. */
	public final float getTotalCPUTimeSec() {
		float v = 0f;
		final Iterator<UsageStatsEntry> iter = statsByInterval.values().iterator();
		while (iter.hasNext()) {
			v += (iter.next()).getCPUTimeSec();
		}
		return v;
	}

	/** Gets the total CPU time for running commands in user-mode, in seconds. */
	public final float getTotalUserTimeSec() {
		float v = 0f;
		final Iterator<UsageStatsEntry> iter = statsByInterval.values().iterator();
		while (iter.hasNext()) {
			v += (iter.next()).getUserTimeSec();
		}
		return v;
	}

	/** Gets the total CPU time for running commands in system mode, in seconds. */
	public final float getTotalSystemTimeSec() {
		float v = 0f;
		final Iterator<UsageStatsEntry> iter = statsByInterval.values().iterator();
		while (iter.hasNext()) {
			v += (iter.next()).getSystemTimeSec();
		}
		return v;
	}

	/** Gets the sum of the average memory usage of all commands, in KB. */
	public final float getTotalMemoryUsageKB() {
		float v = 0f;
		final Iterator<UsageStatsEntry> iter = statsByInterval.values().iterator();
		while (iter.hasNext()) {
			v += (iter.next()).getMemoryUsageKB();
		}
		return v;
	}
}
