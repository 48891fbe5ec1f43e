/*
 * Holds running totals for one non-empty time interval: a command count plus summed elapsed,
 * user-mode and system-mode seconds and average memory in KB. UsageStats keeps one instance per
 * interval and adds each accounting entry through incrementBy(LinuxAcctEntry). When condensing, it
 * merges finer instances into a coarser one through incrementBy(UsageStatsEntry). compareByTime
 * orders instances by interval start.
 */
package net.brirodor.modules.linuxaccounting;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.CompareTool;
import net.brirodor.util.TimeIntervalInfo;

/**
 * Statistics entry for a particular point in
 * time / interval. Consider this some kind of mini-report.
 * This class provides the increment methods
 * to ensure instances can be incremented (aggregated).
 */
public final class UsageStatsEntry {

	/**
	 * Used as the key under which UsageStats stores this entry, so it is fixed at construction.
	 */
	private final TimeIntervalInfo interval;

	/**
	 * Plain sums with no averaging: memoryUsageKB adds each command's average memory, so two
	 * commands averaging 100 KB give 200 KB.
	 */
	private int commandCount;
	private float elapsedTimeSec;
	private float userTimeSec;
	private float systemTimeSec;
	private float memoryUsageKB;

	////////////////////////////////////////////////////////////////

	public UsageStatsEntry(final TimeIntervalInfo pInterval) {
		interval = ArgumentTool.nonNullArgument(pInterval, "pInterval");
		// An empty interval is rejected.
		if (interval.isEmpty()) {
			throw new IllegalArgumentException("pInterval may not be empty");
		}
	}

	////////////////////////////////////////////////////////////////

	public final TimeIntervalInfo getInterval() {
		return interval;
	}

	public final int getCommandCount() {
		return commandCount;
	}

	public final void setCommandCount(final int pnCount) {
		commandCount = ArgumentTool.nonNegativeValue(pnCount, "pnCount");
	}

	public final float getElapsedTimeSec() {
		return elapsedTimeSec;
	}

	public final void setElapsedTimeSec(final float pnValue) {
		elapsedTimeSec = ArgumentTool.nonNegativeValue(pnValue, "pnValue");
	}

	public final float getCPUTimeSec() {
		// CPU time is not stored but derived, e.g. 1.5 s user plus 0.5 s system gives 2.0 s.
		return userTimeSec + systemTimeSec;
	}

	public final float getUserTimeSec() {
		return userTimeSec;
	}

	public final void setUserTimeSec(final float pnValue) {
		userTimeSec = ArgumentTool.nonNegativeValue(pnValue, "pnValue");
	}

	public final float getSystemTimeSec() {
		return systemTimeSec;
	}

	public final void setSystemTimeSec(float pnValue) {
		systemTimeSec = ArgumentTool.nonNegativeValue(pnValue, "pnValue");
	}

	public final float getMemoryUsageKB() {
		return memoryUsageKB;
	}

	public final void setMemoryUsageKB(final float pnValue) {
		memoryUsageKB = ArgumentTool.nonNegativeValue(pnValue, "pnValue");
	}

	////////////////////////////////////////////////////////////////

	public final void incrementBy(final LinuxAcctEntry pCommand) {
		ArgumentTool.nonNullArgument(pCommand, "pCommand");
		// Each registered process counts once, whatever its duration.
		commandCount += 1;
		elapsedTimeSec += pCommand.getElapsedTimeSec();
		userTimeSec += pCommand.getUserTimeSec();
		systemTimeSec += pCommand.getSystemTimeSec();
		memoryUsageKB += pCommand.getAvgMemoryUsageKB();
	}

	public final void incrementBy(final UsageStatsEntry pEntry) {
		// Reads the other entry's fields directly and leaves that entry unchanged, so the finer
		// statistics stay intact after condensing.
		commandCount += pEntry.commandCount;
		elapsedTimeSec += pEntry.elapsedTimeSec;
		userTimeSec += pEntry.userTimeSec;
		systemTimeSec += pEntry.systemTimeSec;
		memoryUsageKB += pEntry.memoryUsageKB;
	}

	public final void reset() {
		// Only the totals are zeroed; the interval stays, so the entry can be counted into again.
		commandCount = 0;
		elapsedTimeSec = 0f;
		userTimeSec = 0f;
		systemTimeSec = 0f;
		memoryUsageKB = 0f;
	}

	/**
	 * Compares with the specified entry.
	 * Returns positive if this instance is "newer"
	 * than the specified instance.
	 */
	public final int compareByTime(final UsageStatsEntry pOtherEntry) {
		int res;
		if (this == pOtherEntry) {
			res = 0;
		} else if (pOtherEntry == null) {
			res = 1;
		} else {
			// Only interval starts decide the order, so two different entries with equal starts
			// compare as equal.
			res = CompareTool.compare(interval.getStart(), pOtherEntry.interval.getStart());
		}
		return res;
	}
}
