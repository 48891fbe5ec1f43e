/*
 * Computes frequency tables and time-based access statistics over a set of parsed web server log
 * entries. Each table is filled on first request and cached until cleared. Setting new data clears
 * everything, while changing either filter clears only the referer and search tables. Domain, TLD
 * and user agent class tables are built from the already counted host names and user agents,
 * carrying over their counts instead of rescanning entries. Weekly, monthly and yearly stats are
 * condensed from the daily stats.
 */
package net.brirodor.net.wsal;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collection;

import net.brirodor.util.Logger;
import net.brirodor.util.StringTool;
import net.brirodor.util.TimeGranularity;
import net.brirodor.util.stats.CountedObject;
import net.brirodor.util.stats.IntegerStats;
import net.brirodor.util.stats.StringStats;

public final class LogStatistics
{
	private static final Logger log = Logger.getLogger(LogStatistics.class);

	//main components
	private LogFileData logData;
	private LogFilter refererFilter;
	private LogFilter searchEngineFilter;

	//misc data
	private int ignoredRefererCount = -1; //negative value indicates that the referer stats were not yet calculated
	/**
	 * Counts every entry with a valid referer, whether the referer filter accepts it or not, so it
	 * is never below the ignored count after a calculation.
	 */
	private int validRefererCount;
	/**
	 * Elapsed milliseconds of the last calculateAllStats run. Individual getters do not update it,
	 * and it stays 0 until that method runs.
	 */
	private long calculationTime;

	//calculated data
	private final StringStats hostNames = new StringStats();
	private final StringStats hostDomains = new StringStats();
	private final StringStats hostTLDs = new StringStats();
	private final StringStats authUsers = new StringStats();
	private final StringStats requestMethods = new StringStats();
	private final StringStats requestPaths = new StringStats();
	private final StringStats requestQueries = new StringStats();
	private final StringStats requestProtocols = new StringStats();
	private final IntegerStats statusCodes = new IntegerStats();
	private final StringStats refererProtocols = new StringStats();
	private final StringStats refererHosts = new StringStats();
	private final StringStats refererPaths = new StringStats();
	private final StringStats refererSessions = new StringStats();
	private final StringStats refererQueries = new StringStats();
	private final StringStats userAgents = new StringStats();
	private final StringStats userAgentClasses = new StringStats();
	private final StringStats searches = new StringStats();
	private final StringStats searchTerms = new StringStats();
	private final AccessStats dailyStats = new AccessStats(TimeGranularity.DAILY);
	/**
	 * Null means not yet condensed. clear and reset set these back to null so the next getter
	 * rebuilds them from the daily stats.
	 */
	private AccessStats weeklyStats, monthlyStats, yearlyStats;

	public final LogFileData getData()
	{
		return this.logData;
	}

	public final void setData(final LogFileData data)
	{
		// Identity comparison: passing the same instance again keeps every cached table, so
		// changes made inside that data object are not picked up without an explicit clear.
		if(this.logData != data)
		{
			this.clear();
			this.logData = data;
		}
	}

	public final LogFilter getRefererFilter()
	{
		return this.refererFilter;
	}

	public final void setRefererFilter(final LogFilter refererFilter)
	{
		if(this.refererFilter != refererFilter)
		{
			// Only the referer and search tables depend on the filters, so the other cached tables
			// survive a filter change.
			this.clearRefererInfo();
			this.refererFilter = refererFilter;
		}
	}

	public final LogFilter getSearchEngineFilter()
	{
		return this.searchEngineFilter;
	}

	public final void setSearchEngineFilter(final LogFilter searchEngineFilter)
	{
		if(this.searchEngineFilter != searchEngineFilter)
		{
			this.clearRefererInfo();
			this.searchEngineFilter = searchEngineFilter;
		}
	}

	public final void calculateAllStats()
	{
		log.info("starting stats calculation");
		final long startTime = System.currentTimeMillis();

		// Each getter computes its own prerequisites, such as host names for domains, so this
		// order only affects the order of log messages.
		this.getHostNames();
		this.getHostDomains();
		this.getHostTLDs();
		this.getAuthUsers();
		this.getRequestMethods();
		this.getRequestPaths();
		this.getRequestQueries();
		this.getRequestProtocols();
		this.getStatusCodes();
		this.getRefererProtocols();
		this.getRefererHosts();
		this.getRefererPaths();
		this.getRefererSessions();
		this.getRefererQueries();
		this.getSearches();
		this.getSearchTerms();
		this.getUserAgents();
		this.getUserAgentClasses();

		this.getDailyVisits();
		this.getWeeklyStats();
		this.getMonthlyStats();
		this.getYearlyStats();

		this.calculationTime = System.currentTimeMillis() - startTime;
		if(log.isInfoEnabled())
		{
			log.info("ended stats calculation after " + this.calculationTime + " ms");
		}
	}

	public final long getCalculationTime()
	{
		return this.calculationTime;
	}

	public final int getIgnoredRefererCount()
	{
		// Hides the -1 "not calculated" marker, so callers see 0 before the referer pass has run.
		return (this.ignoredRefererCount < 0) ? 0 : this.ignoredRefererCount;
	}

	public final int getValidRefererCount()
	{
		return this.validRefererCount;
	}

	public final StringStats getHostNames()
	{
		// An empty table is taken to mean "not yet counted". While it stays empty the loop runs
		// again on each call. Null or empty log data returns the empty table unchanged.
		if((this.logData != null)
				&& (this.logData.getSize() > 0)
				&& (this.hostNames.getSize() == 0))
		{
			log.info("counting host names");
			for(LogFileEntry entry : this.logData.getEntries())
			{
				this.hostNames.count(entry.getHostName());
			}
		}
		return this.hostNames;
	}

	public final StringStats getHostDomains()
	{
		if((this.logData != null)
				&& (this.logData.getSize() > 0)
				&& (this.hostDomains.getSize() == 0))
		{
			log.info("counting host domains");
			// Adds each host's whole count to its domain in one call. For example, a host seen 3
			// times adds 3 to its domain, so entries are not rescanned.
			for(CountedObject entry : this.getHostNames().getCounters())
			{
				this.hostDomains.count(
						DnsTool.getDomainName((String)entry.getInstance()),
						entry.getCount());
			}
		}
		return this.hostDomains;
	}

	public final StringStats getHostTLDs()
	{
		if((this.logData != null)
				&& (this.logData.getSize() > 0)
				&& (this.hostTLDs.getSize() == 0))
		{
			log.info("counting host TLDs");
			for(CountedObject entry : this.getHostNames().getCounters())
			{
				this.hostTLDs.count(DnsTool.getTLD((String)entry.getInstance()), entry.getCount());
			}
		}
		return this.hostTLDs;
	}

	public final StringStats getAuthUsers()
	{
		if((this.logData != null)
				&& (this.logData.getSize() > 0)
				&& (this.authUsers.getSize() == 0))
		{
			log.info("counting auth users");
			for(LogFileEntry entry : this.logData.getEntries())
			{
				this.authUsers.count(entry.getAuthUser());
			}
		}
		return this.authUsers;
	}

	public final StringStats getRequestMethods()
	{
		if((this.logData != null)
				&& (this.logData.getSize() > 0)
				&& (this.requestMethods.getSize() == 0))
		{
			log.info("counting request methods");
			for(LogFileEntry entry : this.logData.getEntries())
			{
				this.requestMethods.count(entry.getRequestMethod());
			}
		}
		return this.requestMethods;
	}

	public final StringStats getRequestPaths()
	{
		if((this.logData != null)
				&& (this.logData.getSize() > 0)
				&& (this.requestPaths.getSize() == 0))
		{
			log.info("counting request paths");
			for(LogFileEntry entry : this.logData.getEntries())
			{
				this.requestPaths.count(entry.getRequestPath());
			}
		}
		return this.requestPaths;
	}

	public final StringStats getRequestQueries()
	{
		if((this.logData != null)
				&& (this.logData.getSize() > 0)
				&& (this.requestQueries.getSize() == 0))
		{
			log.info("counting request queries");
			for(LogFileEntry entry : this.logData.getEntries())
			{
				this.requestQueries.count(entry.getRequestQuery());
			}
		}
		return this.requestQueries;
	}

	public final StringStats getRequestProtocols()
	{
		if((this.logData != null)
				&& (this.logData.getSize() > 0)
				&& (this.requestProtocols.getSize() == 0))
		{
			log.info("counting request protocols");
			for(LogFileEntry entry : this.logData.getEntries())
			{
				this.requestProtocols.count(entry.getRequestProtocol());
			}
		}
		return this.requestProtocols;
	}

	public final IntegerStats getStatusCodes()
	{
		if((this.logData != null)
				&& (this.logData.getSize() > 0)
				&& (this.statusCodes.getSize() == 0))
		{
			log.info("counting status codes");
			for(LogFileEntry entry : this.logData.getEntries())
			{
				this.statusCodes.count(entry.getParsedStatusCode());
			}
		}
		return this.statusCodes;
	}

	public final StringStats getRefererProtocols()
	{
		// All referer getters share one pass over the entries, which fills every referer and
		// search table at once.
		this.calculateRefererStats();
		return this.refererProtocols;
	}

	public final StringStats getRefererHosts()
	{
		this.calculateRefererStats();
		return this.refererHosts;
	}

	public final StringStats getRefererPaths()
	{
		this.calculateRefererStats();
		return this.refererPaths;
	}

	public final StringStats getRefererSessions()
	{
		this.calculateRefererStats();
		return this.refererSessions;
	}

	public final StringStats getRefererQueries()
	{
		this.calculateRefererStats();
		return this.refererQueries;
	}

	public final StringStats getSearches()
	{
		this.calculateRefererStats();
		return this.searches;
	}

	public final StringStats getSearchTerms()
	{
		this.calculateRefererStats();
		return this.searchTerms;
	}

	private void calculateRefererStats()
	{
		if((this.logData != null)
				&& (this.logData.getSize() > 0)
				&& (this.ignoredRefererCount < 0))
		{
			if(log.isInfoEnabled())
			{
				log.info("calculating referer related stats with"
						+ ((this.refererFilter == null) ? "out" : "")
						+ " referer filter and "
						+ ((this.searchEngineFilter == null) ? "no" : "a")
						+ " search engine filter");
			}
			// Moves the marker from -1 to 0 before the loop, so this pass runs only once until
			// clearRefererInfo is called.
			this.ignoredRefererCount = 0;
			this.validRefererCount = 0;
			for(LogFileEntry entry : this.logData.getEntries())
			{
				if(entry.hasValidReferer())
				{
					++this.validRefererCount; //it's valid but not necessarily accepted by the filter
					// A null referer filter accepts every entry with a valid referer.
					if((this.refererFilter == null) || this.refererFilter.getFilter().accept(entry))
					{
						refererProtocols.count(entry.getRefererProtocol());
						refererHosts.count(entry.getRefererHost());
						refererPaths.count(entry.getRefererPath());
						refererSessions.count(entry.getRefererSession());
						refererQueries.count(entry.getRefererQuery());
					}
					else
					{
						++this.ignoredRefererCount;
					}
						
					//search engine filtering
					if((this.searchEngineFilter != null) && this.searchEngineFilter.getFilter().accept(entry))
					{
						//attempt extraction of search terms
						final String query = entry.getRefererQuery();
						// Search extraction does not depend on the referer filter result, so an
						// entry ignored by the referer filter can still add searches.
						if((query != null) && (query.length() > 0))
						{
							// The first character of the query is dropped as its separator. For
							// example, "?q=foo&hl=en" becomes the groups "q=foo" and "hl=en", and
							// only groups starting with "q=" are used.
							for(String group : StringTool.split(query.substring(1), '&'))
							{
								if(group.startsWith("q="))
								{
									final String searchRaw = group.substring(2);
									try
									{
										// Decoding turns '+' into a space and %xx escapes into
										// characters. For example, "hello+%22big+world%22" becomes
										// the text hello "big world". Malformed escapes throw
										// IllegalArgumentException, which is handled below.
										final String search = URLDecoder.decode(searchRaw, "UTF-8").trim();
										if(search.length() > 0)
										{
											// The whole decoded phrase is counted once here, and
											// its single terms are counted separately in
											// searchTerms.
											this.searches.count(search);
											
											//quote-sensitive tokenization
											String[] terms = null;
											try
											{
												terms = StringTool.splitQuoted(search, '"', '\\', false, " ");
											}
											catch(final IllegalArgumentException e)
											{
												// If the quote-aware split rejects the input, for
												// example because of unbalanced quotes, it falls
												// back to a plain split on spaces.
												terms = StringTool.split(search, ' ');
											}
											
											//count search terms
											for(String term : terms)
											{
												// Blank tokens are skipped so that they never become
												// a counted term.
												term = term.trim();
												if(term.length() > 0)
												{
													this.searchTerms.count(term.toLowerCase()); //lowercase for higher matches
												}
											}
										}
									}
									catch(final UnsupportedEncodingException e)
									{
										log.warn("ignoring undecodable search: \"" + searchRaw + "\"", e);
									}
									catch(final IllegalArgumentException e)
									{
										// Only this "q=" group is skipped, and the loop goes on
										// with the query's remaining groups and entries.
										log.warn("ignoring undecodable search: \"" + searchRaw + "\"", e);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	public final StringStats getUserAgents()
	{
		if((this.logData != null)
				&& (this.logData.getSize() > 0)
				&& (this.userAgents.getSize() == 0))
		{
			log.info("counting user agents");
			for(LogFileEntry entry : this.logData.getEntries())
			{
				this.userAgents.count(entry.getUserAgent());
			}
		}
		return this.userAgents;
	}

	public final StringStats getUserAgentClasses()
	{
		if((this.logData != null)
				&& (this.logData.getSize() > 0)
				&& (this.userAgentClasses.getSize() == 0))
		{
			log.info("counting user agent classs");
			// Like the domain table, this carries each user agent's count over to its class
			// instead of rescanning entries.
			for(CountedObject entry : this.getUserAgents().getCounters())
			{
				this.userAgentClasses.count(
						LogFileEntry.getUserAgentClass((String)entry.getInstance()),
						entry.getCount());
			}
		}
		return this.userAgentClasses;
	}

	public final AccessStats getDailyStats()
	{
		// Builds the daily buckets by registering every entry as a hit. The coarser granularities
		// are all derived from this table.
		if((this.logData != null) && (this.logData.getSize() > 0) && (this.dailyStats.getSize() == 0))
		{
			log.info("calculating access statistics");
			for(LogFileEntry entry : this.logData.getEntries())
			{
				this.dailyStats.registerHit(entry);
			}
		}
		return this.dailyStats;
	}

	public final AccessVisits getDailyVisits()
	{
		// Visits are read from the daily stats, which are built first if they are still empty.
		return this.getDailyStats().getVisits();
	}

	public final AccessStats getWeeklyStats()
	{
		// Unlike the count tables, the condensed result is cached even when the daily stats are
		// empty, for example with no data loaded. It stays that way until clear or reset sets it
		// back to null.
		if(this.weeklyStats == null)
		{
			log.info("condensing access statistics to weekly granularity");
			this.weeklyStats = this.getDailyStats().condenseTo(TimeGranularity.WEEKLY);
		}
		return this.weeklyStats;
	}

	public final AccessStats getMonthlyStats()
	{
		if(this.monthlyStats == null)
		{
			log.info("condensing access statistics to monthly granularity");
			this.monthlyStats = this.getDailyStats().condenseTo(TimeGranularity.MONTHLY);
		}
		return this.monthlyStats;
	}

	public final AccessStats getYearlyStats()
	{
		if(this.yearlyStats == null)
		{
			log.info("condensing access statistics to yearly granularity");
			this.yearlyStats = this.getDailyStats().condenseTo(TimeGranularity.YEARLY);
		}
		return this.yearlyStats;
	}

	public final AccessStats getStats(final TimeGranularity granularity)
	{
		switch(granularity)
		{
			case DAILY:
				return this.getDailyStats();
			case WEEKLY:
				return this.getWeeklyStats();
			case MONTHLY:
				return this.getMonthlyStats();
			case YEARLY:
				return this.getYearlyStats();
		}
		// Reached only for a TimeGranularity constant without a case above. A null argument throws
		// a NullPointerException at the switch instead.
		throw new IllegalStateException("unsupported case: " + granularity);
	}

	/**
	 * Empties every table and marks the referer stats as not calculated, so each getter recomputes
	 * on its next call. The data, filters and calculation time are kept.
	 */
	public final void clear()
	{
		log.info("clearing all stats");
		this.hostNames.clear();
		this.hostDomains.clear();
		this.hostTLDs.clear();
		this.authUsers.clear();
		this.requestMethods.clear();
		this.requestPaths.clear();
		this.requestQueries.clear();
		this.requestProtocols.clear();
		this.statusCodes.clear();
		this.clearRefererInfo();
		this.userAgents.clear();
		this.userAgentClasses.clear();
		this.dailyStats.clear();
		this.weeklyStats = this.monthlyStats = this.yearlyStats = null;
	}

	/**
	 * Also called by both filter setters whenever a filter instance changes.
	 */
	public final void clearRefererInfo()
	{
		log.info("clearing referer stats");
		this.ignoredRefererCount = -1; //negative value indicates non-calculated fields
		this.validRefererCount = 0;
		this.refererProtocols.clear();
		this.refererHosts.clear();
		this.refererPaths.clear();
		this.refererSessions.clear();
		this.refererQueries.clear();
		this.searches.clear();
		this.searchTerms.clear();
	}

	/**
	 * Unlike clear, this does not touch the referer counters or their -1 marker. Once the referer
	 * pass has run, calculateRefererStats will not refill the referer and search tables until
	 * clearRefererInfo or clear is called.
	 */
	public final void reset()
	{
		log.info("resetting stats");
		this.hostNames.reset();
		this.hostDomains.reset();
		this.hostTLDs.reset();
		this.authUsers.reset();
		this.requestMethods.reset();
		this.requestPaths.reset();
		this.requestQueries.reset();
		this.requestProtocols.reset();
		this.statusCodes.reset();
		this.refererProtocols.reset();
		this.refererHosts.reset();
		this.refererPaths.reset();
		this.refererSessions.reset();
		this.refererQueries.reset();
		this.userAgents.reset();
		this.userAgentClasses.reset();
		this.searches.reset();
		this.searchTerms.reset();
		this.dailyStats.reset();
		this.weeklyStats = this.monthlyStats = this.yearlyStats = null;
	}
}
