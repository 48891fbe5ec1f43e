package net.brirodor.modules.linuxaccounting;

import java.util.Iterator;

import net.brirodor.util.Logger;
import net.brirodor.util.TimeGranularity;
import net.brirodor.util.stats.IntegerStats;
import net.brirodor.util.stats.StringStats;

/**
 * Produces statistics from <code>LinuxAcctFileData</code>.
 * Call {@link #calculateAllStats} to calculate
 * the statistics in advance (e.g. by a background thread/job), as otherwise
 * the methods will calculate when first called.
 */
public final class LinuxAcctStatistics {
	private static final Logger log = Logger.getLogger(LinuxAcctStatistics.class);

	/**
	 * This may be null, in which case every getter returns empty statistics.
	 */
	private LinuxAcctFileData data;
	private long calculationTime;

	private final StringStats commands = new StringStats();
	private final IntegerStats exitCodes = new IntegerStats();
	private final IntegerStats userIDs = new IntegerStats();
	private final IntegerStats groupIDs = new IntegerStats();
	private final IntegerStats ttys = new IntegerStats();

	private final UsageStats minutelyStats = new UsageStats(TimeGranularity.MINUTELY);
	private UsageStats hourlyStats;
	private UsageStats dailyStats;
	private UsageStats weeklyStats;
	private UsageStats monthlyStats;
	private UsageStats yearlyStats;

	////////////////////////////////////////////////////////////////

	public LinuxAcctStatistics() {
	}

	public LinuxAcctStatistics(final LinuxAcctFileData pFileData) {
		data = pFileData;
	}

	////////////////////////////////////////////////////////////////

	public final LinuxAcctFileData getData() {
		return data;
	}

	/** Set the instance to calculated statistics from the specified data. */
	public final synchronized void setData(final LinuxAcctFileData pData) {
		// Statistics are cleared only when a different data object is set. Changes made to the
		// same object need an explicit reset().
		if (data != pData) {
			clear();
			data = pData;
		}
	}

	////////////////////////////////////////////////////////////////

	/**
	 * Calculates everything. You might call this method in
	 * a background thread, to reduce the maximum
	 * response time after changing the data.
	 */
	public final void calculateAllStats() {
		log.info("starting stats calculation");
		final long startTime = System.currentTimeMillis();

		// The order of these calls matters little, because each getter computes its own
		// prerequisites. Hourly statistics depend on minutely ones, and so on upward.
		getCommands();
		getExitCodes();
		getUserIDs();
		getGroupIDs();
		getTTYs();
		getMinutelyStats();
		getHourlyStats();
		getDailyStats();
		getWeeklyStats();
		getMonthlyStats();
		getYearlyStats();

		calculationTime = System.currentTimeMillis() - startTime;
		if (log.isInfoEnabled()) {
			log.info("ended stats calculation after " + calculationTime + " ms");
		}
	}

	/**
	 * Gets the time in milliseconds needed for the last successful calculation.
	 * The method returns 0 if no calculation was done (yet).
	 */
	public final long getCalculationTime() {
		return calculationTime;
	}

	////////////////////////////////////////////////////////////////

	/** Gets the commands contained in the data (aggregated). */
	public final synchronized StringStats getCommands() {
		// The counts are computed lazily, only while nothing is counted (after clear() or reset()).
		// With empty data they are never computed, and the empty statistics are returned.
		if (data != null && data.getSize() > 0 && commands.getTotalCount() == 0) {
			log.info("counting commands");
			final Iterator it = data.getEntries().iterator();
			while (it.hasNext()) {
				commands.count(((LinuxAcctEntry) it.next()).getCommand());
			}
		}
		return commands;
	}

	/** Gets the command exit codes contained in the data (aggregated). */
	public final synchronized IntegerStats getExitCodes() {
		if (data != null && data.getSize() > 0 && exitCodes.getTotalCount() == 0) {
			log.info("counting exit codes");
			final Iterator it = data.getEntries().iterator();
			while (it.hasNext()) {
				exitCodes.count(((LinuxAcctEntry) it.next()).getExitCode());
			}
		}
		return exitCodes;
	}

	/** Gets the user identifiers contained in the the data (aggregated). */
	public final synchronized IntegerStats getUserIDs() {
		if (data != null && data.getSize() > 0 && userIDs.getTotalCount() == 0) {
			log.info("counting user IDs");
			final Iterator it = data.getEntries().iterator();
			while (it.hasNext()) {
				userIDs.count(((LinuxAcctEntry) it.next()).getUserID());
			}
		}
		return userIDs;
	}

	/** Gets the group identifiers contained in the data (aggregated). */
	public final synchronized IntegerStats getGroupIDs() {
		if (data != null && data.getSize() > 0 && groupIDs.getTotalCount() == 0) {
			log.info("counting group IDs");
			final Iterator it = data.getEntries().iterator();
			while (it.hasNext()) {
				groupIDs.count(((LinuxAcctEntry) it.next()).getGroupID());
			}
		}
		return groupIDs;
	}

	/** Gets the terminals used for running commands (aggregated). */
	public final synchronized IntegerStats getTTYs() {
		if (data != null && data.getSize() > 0 && ttys.getTotalCount() == 0) {
			log.info("counting TTYs");
			final Iterator it = data.getEntries().iterator();
			while (it.hasNext()) {
				ttys.count(((LinuxAcctEntry) it.next()).getTTY());
			}
		}
		return ttys;
	}

	////////////////////////////////////////////////////////////////

	/**
	 * Gets minutely command stats.
	 * First call might well be subject to delay as the statistics are
	 * calculated upon being called the first time.
	 */
	public final synchronized UsageStats getMinutelyStats() {
		// Minutely statistics are the base from which every coarser granularity is condensed.
		if (data != null && data.getSize() > 0 && minutelyStats.getTotalCommandCount() == 0) {
			log.info("calculating access statistics with minute granularity");
			final Iterator it = data.getEntries().iterator();
			while (it.hasNext()) {
				minutelyStats.registerCommand((LinuxAcctEntry) it.next());
			}
		}
		return minutelyStats;
	}

	/**
	 * Gets hourly command stats.
	 * First call might well be subject to delay as the statistics are
	 * calculated upon being called the first time.
	 */
	public final synchronized UsageStats getHourlyStats() {
		// This is cached as null until first use. clear() and reset() set it back to null, so it
		// is recomputed from the minutely statistics.
		if (hourlyStats == null) {
			log.info("condensing access statistics to hourly granularity");
			hourlyStats = getMinutelyStats().condenseTo(TimeGranularity.HOURLY);
		}
		return hourlyStats;
	}

	/**
	 * Gets daily command stats.
	 * First call might well be subject to delay as the statistics are
	 * calculated upon being called the first time.
	 */
	public final synchronized UsageStats getDailyStats() {
		if (dailyStats == null) {
			log.info("condensing access statistics to daily granularity");
			dailyStats = getHourlyStats().condenseTo(TimeGranularity.DAILY);
		}
		return dailyStats;
	}

	/**
	 * Gets weekly command stats.
	 * First call might well be subject to delay as the statistics are
	 * calculated upon being called the first time.
	 */
	public final synchronized UsageStats getWeeklyStats() {
		if (weeklyStats == null) {
			log.info("condensing access statistics to weekly granularity");
			weeklyStats = getDailyStats().condenseTo(TimeGranularity.WEEKLY);
		}
		return weeklyStats;
	}

	/**
	 * Gets monthly command stats.
	 * First call might well be subject to delay as the statistics are
	 * calculated upon being called the first time.
	 */
	public final synchronized UsageStats getMonthlyStats() {
		if (monthlyStats == null) {
			log.info("condensing access statistics to monthly granularity");
			// Monthly statistics are condensed from daily ones, not weekly, because weeks do not
			// nest within months.
			monthlyStats = getDailyStats().condenseTo(TimeGranularity.MONTHLY);
		}
		return monthlyStats;
	}

	/**
	 * Gets yearly command stats.
	 * First call might well be subject to delay as the statistics are
	 * calculated upon being called the first time.
	 */
	public final synchronized UsageStats getYearlyStats() {
		if (yearlyStats == null) {
			log.info("condensing access statistics to yearly granularity");
			// Yearly statistics are condensed from monthly ones, because months nest within years.
			yearlyStats = getMonthlyStats().condenseTo(TimeGranularity.YEARLY);
		}
		return yearlyStats;
	}

	/** Gets the command statistics for the specified granularity. */
	public final UsageStats getStats(final TimeGranularity pGranularity) {
		switch (pGranularity) {
			case MINUTELY:
				return getMinutelyStats();
			case HOURLY:
				return getHourlyStats();
			case DAILY:
				return getDailyStats();
			case WEEKLY:
				return getWeeklyStats();
			case MONTHLY:
				return getMonthlyStats();
			case YEARLY:
				return getYearlyStats();
			default:
				throw new IllegalStateException("unsupported case: " + pGranularity);
		}
	}

	////////////////////////////////////////////////////////////////

	/** Clears all stats. */
	public final synchronized void clear() {
		log.info("clearing all stats");

		calculationTime = 0;

		commands.clear();
		exitCodes.clear();
		userIDs.clear();
		groupIDs.clear();
		ttys.clear();

		minutelyStats.clear();
		hourlyStats = null;
		dailyStats = null;
		weeklyStats = null;
		monthlyStats = null;
		yearlyStats = null;
	}

	/**
	 * Resets all stats. This is just like clearing, except that
	 * instances like e.g. <code>minutelyStats</code> will
	 * <i>not</i> be emptied. Please note that this method is <b>not</b>
	 * automatically called when the data associated with this
	 * instance is changed. However, if you alter the (same)
	 * data object, you might wish to call this method to have the
	 * statistics refreshed.
	 */
	public final synchronized void reset() {
		log.info("resetting stats");
		calculationTime = 0;

		commands.reset();
		exitCodes.reset();
		userIDs.reset();
		groupIDs.reset();
		ttys.reset();

		// The minutely entries are kept but set to zero; getMinutelyStats() counts into them again.
		minutelyStats.reset();
		hourlyStats = null;
		dailyStats = null;
		weeklyStats = null;
		monthlyStats = null;
		yearlyStats = null;
	}
}
