/*
 * Aggregates activity time into consecutive periods of a chosen granularity and renders the result
 * as text. Activities passed to analyze are filtered, clipped to the limits and split into one
 * ActivityReportGroup per period they touch; the groups and the running total persist until reset.
 * render orders the groups by start, optionally sorts their category details by name, and builds
 * the text by writing values into the shared ReplacementMapper and expanding ${key} templates.
 * buildKeys seeds those templates and the resource texts only where the caller has not set them.
 * The expected order is configure, reset, analyze, then render.
 */
package net.brirodor.modules.diary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import net.brirodor.util.CompareTool;
import net.brirodor.util.EOL;
import net.brirodor.util.ReplacementException;
import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.ReverseComparator;
import net.brirodor.util.StringTool;
import net.brirodor.util.TimeGranularity;
import net.brirodor.util.TimeInterval;
import net.brirodor.util.filter.Filter;
import net.brirodor.util.lang.Message;

public class ActivityReport
{
    // === ATTRIBUTES ====================================================================================================
    // interface
    private final ReplacementMapper variables     = new ReplacementMapper();
    /**
     * Starts unbounded; getLimits hands out this same object, so the caller narrows the report by
     * changing it in place.
     */
    private final TimeInterval       limits        = TimeInterval.always();
    private TimeGranularity          granularity   = TimeGranularity.WEEKLY;
    private Filter<Activity>          filter;

    // stored data for output
    private boolean      showCategories = true;
    private boolean      reverseGroups;
    private boolean      sortCategories = true;
    /**
     * Sum of each accepted activity's time inside the limits, counted once even when the activity
     * spans several groups.
     */
    private long         totalDuration;
    /**
     * Groups keyed by their period interval; lookups depend on intervalOf and nextInterval
     * producing equal TimeInterval keys for the same period.
     */
    private final HashMap<TimeInterval, ActivityReportGroup> groupsByInterval = new HashMap<TimeInterval, ActivityReportGroup>();

    // === PROPERTIES ====================================================================================================
    /**
     * Returns the ReplacementMapper storing "variables" used for report output
     * @return ReplacementMapper with "variables"
     */
    public final ReplacementMapper getVariables()
    {
        return variables;
    }

    /**
     * Returns the limits to use for this report.
     * @return limits to use for this report
     */
    public final TimeInterval getLimits()
    {
        return limits;
    }

    public final TimeGranularity getGranularity()
    {
        return granularity;
    }

    /**
     * Sets the granularity of the report.
     * @param pGranularity granularity of the report
     */
    public final void setGranularity(TimeGranularity pGranularity)
    {
        if (pGranularity == null)
            throw new IllegalArgumentException("pGranularity may not be null");
        granularity = pGranularity;
    }

    public final Filter getFilter()
    {
        return filter;
    }

    /**
     * Sets the filter for the records to consider.
     * @param pFilter filter for the records to consider
     */
    public final void setFilter(Filter<Activity> pFilter)
    {
        filter = pFilter;
    }

    /**
     * Determines whether categories details are requested in this report.
     * If <code>false</code>, only group totals are computed.
     * @return <code>true</code> if categories details are requested, <code>false</code> otherwise
     */
    public final boolean isShowCategories()
    {
        return showCategories;
    }

    public final void setShowCategories(boolean pShowCategories)
    {
        // Only groups created after the change see it, because the flag is handed to each group
        // when it is created; set it before analyzing.
        showCategories = pShowCategories;
    }

    public final boolean isReverseGroups()
    {
        return reverseGroups;
    }

    public final void setReverseGroups(boolean pReverseGroups)
    {
        reverseGroups = pReverseGroups;
    }

    public final boolean isSortCategories()
    {
        return sortCategories;
    }

    public final void setSortCategories(boolean pSortCategories)
    {
        sortCategories = pSortCategories;
    }

    public final long getTotalDuration()
    {
        return totalDuration;
    }

    public final ActivityReportGroup[] getReportData()
    {
        // Sorts the period keys by start time, descending when reverseGroups is set, and returns a
        // fresh array of the matching groups on each call.
        int              size = groupsByInterval.size();
        ActivityReportGroup[] ret  = new ActivityReportGroup[size];
        TimeInterval[]   references = new TimeInterval[size];

        groupsByInterval.keySet().toArray(references);

        Comparator<TimeInterval> comparator = new Comparator<TimeInterval>()
        {
            public int compare(TimeInterval pFirst, TimeInterval pSecond)
            {
                return CompareTool.compare(pFirst.getStart(), pSecond.getStart());
            }
        };

        if (reverseGroups)
            comparator = new ReverseComparator(comparator);

        Arrays.sort(references, comparator);

        for (int i = 0; i < size; i++)
            ret[i] = groupsByInterval.get(references[i]);

        return ret;
    }

    // === ANALYZE =======================================================================================================
    public final void reset()
    {
       // Clears accumulated results only; limits, filter, granularity, flags and variables stay as
       // they are.
       totalDuration = 0L;
       groupsByInterval.clear();
    }

    public void analyze(Activity pActivity)
    {
        // A null filter accepts every activity.
        if ((filter == null) || filter.accept(pActivity))
        {
            // A running activity is measured up to the current time through
            // getCurrentTimeInterval.
            TimeInterval lIntersection = limits.getOverlap(pActivity.getCurrentTimeInterval());

            if (lIntersection != null)
            {
                long lnDuration = lIntersection.getDuration();

                // Zero-length overlaps are skipped, so they create no empty groups.
                if (lnDuration > 0)
                {
                    totalDuration += lnDuration;

                    // An activity crossing period boundaries is added to every period it touches;
                    // each group gets the part inside the limits and clips it to its own interval.
                    TimeInterval[] intervals = splitIntoIntervals(lIntersection);

                    for (int i = 0; i < intervals.length; i++)
                    {
                        TimeInterval lInterval = intervals[i];
                        ActivityReportGroup group = groupsByInterval.get(lInterval);

                        if (group == null)
                        {
                            group = new ActivityReportGroup(lInterval, showCategories);
                            groupsByInterval.put(lInterval, group);
                        }

                        // Each group gets a new activity spanning the whole clipped interval, with
                        // the same category but no comments; the group's own overlap check keeps
                        // only its share. Example with periods that are calendar days: an activity
                        // from 22:00 to 02:00 the next day adds four hours to totalDuration and
                        // two hours to each of the two day groups.
                        group.analyze(new Activity(lIntersection.getStart(), lIntersection.getEnd(), pActivity.getCategory()));
                    }
                }
            }
        }
    }

    public void analyze(Iterator pActivities)
    {
        // Each element must be an Activity; anything else throws ClassCastException.
        while (pActivities.hasNext())
            analyze((Activity) pActivities.next());
    }

    private TimeInterval[] splitIntoIntervals(TimeInterval pInterval)
    {
        ArrayList<TimeInterval> ret = new ArrayList<TimeInterval>();
        // Starts from the period holding the interval's start and steps forward while the interval
        // ends past the current period's end, so the result has at least one entry. The comparison
        // is strict: an interval ending exactly at a period's end does not pull in the next
        // period.
        TimeInterval     lInterval = TimeInterval.intervalOf(pInterval.getStart(), granularity);

        ret.add(lInterval);

        while (pInterval.getEnd() > lInterval.getEnd())
        {
            lInterval = lInterval.nextInterval(granularity);
            ret.add(lInterval);
        }

        return ret.toArray(new TimeInterval[ret.size()]);
    }

    // === RENDERING =====================================================================================================
    public void setupVariables(String pstrPrefix)
    {
        // Seeds the default variables for this prefix without rendering, so the caller can inspect
        // or override them before render; the key names are discarded.
        buildKeys(pstrPrefix);
    }

    public String render()
            throws ReplacementException
    {
        // Uses unprefixed variable names.
        return render(null);
    }

    public String render(String pstrPrefix)
            throws ReplacementException
    {
        // Building the keys also seeds any missing variables, so each variable read below has been
        // set.
        Keys         keys                 = buildKeys(pstrPrefix);
        String       strGranularity       = granularity.toString();
        String       strDurationFormat    = variables.expandVariable(keys.durationFormat);
        // The name format and the kind are chosen by appending the granularity's string form to
        // the key prefix, e.g. a granularity printing as WEEKLY reads group-name-format-WEEKLY.
        String       strGroupNameFormat   = variables.expandVariable(keys.groupNameFormatPrefix + strGranularity);
        String       strGroupTimeFormat   = variables.expandVariable(keys.groupTimeFormat);
        String       strGroupKind         = variables.expandVariable(keys.groupKindPrefix + strGranularity);
        // SimpleDateFormat built from a pattern alone uses the default locale and time zone.
        SimpleDateFormat groupNameFormat      = new SimpleDateFormat(strGroupNameFormat);
        SimpleDateFormat groupTimeFormat      = new SimpleDateFormat(strGroupTimeFormat);

        ActivityReportGroup[] reportData = getReportData();
        StringBuilder           lGroups = new StringBuilder();

        for (int i = 0; i < reportData.length; i++)
        {
            ActivityReportGroup group = reportData[i];
            int                 nDetails = group.getDetailCount();

            // With showCategories off every group has zero details and takes the else branch,
            // which blanks the details variable so no earlier group's list carries over.
            if (nDetails > 0)
            {
                ActivityReportDetail[] details = new ActivityReportDetail[nDetails];

                {
                    // Copies the group's details into an array so they can be sorted;
                    // getDetailCount sizes the array.
                    int j = 0;
                    Iterator lIterator = group.getDetails();
                    while (lIterator.hasNext())
                    {
                        details[j] = (ActivityReportDetail) lIterator.next();
                        j++;
                    }
                }

                // Without sorting, details keep the order in which the group's iterator returns
                // them.
                if (sortCategories)
                    Arrays.sort(details, new Comparator<ActivityReportDetail>()
                    {
                        public int compare(ActivityReportDetail pFirst, ActivityReportDetail pSecond)
                        {
                            return CompareTool.compare(pFirst.getCategoryName(), pSecond.getCategoryName());
                        }
                    });

                StringBuilder lDetails = new StringBuilder();

                for (int j = 0; j < nDetails; j++)
                {
                    ActivityReportDetail detail    = details[j];
                    // Each ${ in a category name becomes $_{ so that the mapper does not read the
                    // name as a reference to another variable when the detail template is
                    // expanded.
                    String                 strCategory = StringTool.replaceAll(detail.getCategoryName(), "${", "$_{");

                    // The category and duration variables are overwritten for each detail right
                    // before its template is expanded; the same duration key later carries the
                    // group total and finally the report total.
                    variables.setVariable(keys.category, strCategory);

                    String strDuration = TimeInterval.formatDuration(detail.getTotalDuration(), strDurationFormat);

                    variables.setVariable(keys.duration, strDuration);
                    lDetails.append(variables.expandVariable(keys.detail));
                }

                variables.setVariable(keys.details, lDetails.toString());
            }
            else
                variables.setVariable(keys.details, "");

            TimeInterval lInterval = group.getInterval();

            // Group start and end are set for custom templates; the default group template shows
            // only the name, details and total.
            variables.setVariable(keys.groupName, groupNameFormat.format(lInterval.getStartDate()));
            variables.setVariable(keys.groupStart, groupTimeFormat.format(lInterval.getStartDate()));
            variables.setVariable(keys.groupEnd, groupTimeFormat.format(lInterval.getEndDate()));
            // Set before the group template is expanded so that the group-total text shows this
            // group's duration.
            variables.setVariable(keys.duration, TimeInterval.formatDuration(group.getTotalDuration(), strDurationFormat));
            lGroups.append(variables.expandVariable(keys.group));
        }

        variables.setVariable(keys.groups, lGroups.toString());
        // The group count and kind feed the default report-total template.
        variables.setVariable(keys.groupCount, "" + reportData.length);
        variables.setVariable(keys.groupKind, strGroupKind);

        String strTotal = TimeInterval.formatDuration(totalDuration, strDurationFormat);

        // The duration variable is switched to the overall total last, just before the report
        // template refers to it.
        variables.setVariable(keys.duration, strTotal);

        return variables.expandVariable(keys.report);
    }

    private String prefixed(String pstrKey, String pstrPrefix)
    {
        // A null prefix leaves the key names bare.
        return ((pstrPrefix != null) ? (pstrPrefix + pstrKey) : pstrKey);
    }

    private String message(String pstrKey)
    {
        // Looks up the resource text for the key through Message, scoped to ActivityReport.
        return new Message(ActivityReport.class, pstrKey).format();
    }

    private Keys buildKeys(String pstrPrefix)
    {
        // Derives every variable name with the prefix, then fills in only the variables that are
        // still missing, so caller overrides and values left by earlier renders survive repeated
        // calls.
        Keys keys = new Keys();

        // resource-based variables
        keys.durationFormat         = prefixed("duration-format", pstrPrefix);
        keys.groupTimeFormat        = prefixed("group-time-format", pstrPrefix);
        keys.groupNameFormatPrefix  = prefixed("group-name-format-", pstrPrefix);

        keys.groupNameFormatDaily   = prefixed("group-name-format-DAILY", pstrPrefix);
        keys.groupNameFormatWeekly  = prefixed("group-name-format-WEEKLY", pstrPrefix);
        keys.groupNameFormatMonthly = prefixed("group-name-format-MONTHLY", pstrPrefix);
        keys.groupNameFormatYearly  = prefixed("group-name-format-YEARLY", pstrPrefix);
        keys.groupKindPrefix        = prefixed("group-kind-", pstrPrefix);
        keys.groupKindDaily         = prefixed("group-kind-DAILY", pstrPrefix);
        keys.groupKindWeekly        = prefixed("group-kind-WEEKLY", pstrPrefix);
        keys.groupKindMonthly       = prefixed("group-kind-MONTHLY", pstrPrefix);
        keys.groupKindYearly        = prefixed("group-kind-YEARLY", pstrPrefix);

        keys.eol                    = prefixed("eol", pstrPrefix);

        // report variables
        keys.duration               = prefixed("duration", pstrPrefix);
        keys.category               = prefixed("category", pstrPrefix);
        keys.detail                 = prefixed("detail", pstrPrefix);
        keys.details                = prefixed("details", pstrPrefix);
        keys.groupTotal             = prefixed("group-total", pstrPrefix);
        keys.groupName              = prefixed("group-name", pstrPrefix);
        keys.groupCount             = prefixed("group-count", pstrPrefix);
        keys.groupKind              = prefixed("group-kind", pstrPrefix);
        keys.groupStart             = prefixed("group-start", pstrPrefix);
        keys.groupEnd               = prefixed("group-end", pstrPrefix);
        keys.group                  = prefixed("group", pstrPrefix);
        keys.groups                 = prefixed("groups", pstrPrefix);
        keys.reportTotal            = prefixed("report-total", pstrPrefix);
        keys.report                 = prefixed("report", pstrPrefix);

        // variables mapped to resource strings
        if (!variables.containsVariable(keys.durationFormat))
            variables.setVariable(keys.durationFormat, message("duration-format"));
        if (!variables.containsVariable(keys.groupTimeFormat))
            variables.setVariable(keys.groupTimeFormat, message("group-time-format"));

        if (!variables.containsVariable(keys.groupNameFormatDaily))
            variables.setVariable(keys.groupNameFormatDaily, message("group-name-format-DAILY"));
        if (!variables.containsVariable(keys.groupNameFormatWeekly))
            variables.setVariable(keys.groupNameFormatWeekly, message("group-name-format-WEEKLY"));
        if (!variables.containsVariable(keys.groupNameFormatMonthly))
            variables.setVariable(keys.groupNameFormatMonthly, message("group-name-format-MONTHLY"));
        if (!variables.containsVariable(keys.groupNameFormatYearly))
            variables.setVariable(keys.groupNameFormatYearly, message("group-name-format-YEARLY"));

        if (!variables.containsVariable(keys.groupKindDaily))
            variables.setVariable(keys.groupKindDaily, message("group-kind-DAILY"));
        if (!variables.containsVariable(keys.groupKindWeekly))
            variables.setVariable(keys.groupKindWeekly, message("group-kind-WEEKLY"));
        if (!variables.containsVariable(keys.groupKindMonthly))
            variables.setVariable(keys.groupKindMonthly, message("group-kind-MONTHLY"));
        if (!variables.containsVariable(keys.groupKindYearly))
            variables.setVariable(keys.groupKindYearly, message("group-kind-YEARLY"));
        // the texts of any other granularity (HOURLY, MINUTELY) when it is the one rendered
        if (!variables.containsVariable(keys.groupNameFormatPrefix + granularity))
            variables.setVariable(keys.groupNameFormatPrefix + granularity, message("group-name-format-" + granularity));
        if (!variables.containsVariable(keys.groupKindPrefix + granularity))
            variables.setVariable(keys.groupKindPrefix + granularity, message("group-kind-" + granularity));

        // Defaults the line break to the platform's delimiter.
        if (!variables.containsVariable(keys.eol))
            variables.setVariable(keys.eol, EOL.getSystemEOL().getDelimiter());

        // default values and templates
        if (!variables.containsVariable(keys.duration))
            variables.setVariable(keys.duration, "");

        if (!variables.containsVariable(keys.category))
            variables.setVariable(keys.category, "");

        if (!variables.containsVariable(keys.detail))
            variables.setVariable(keys.detail, "${" + keys.duration + "}  ${" + keys.category + "}${" + keys.eol + "}");

        if (!variables.containsVariable(keys.details))
            variables.setVariable(keys.details, "");

        if (!variables.containsVariable(keys.groupTotal))
            variables.setVariable(keys.groupTotal, "--------${" + keys.eol + "}${" + keys.duration + "}  ${" + keys.eol + "}");

        if (!variables.containsVariable(keys.group))
            variables.setVariable(keys.group, "===== ${" + keys.groupName + "} =====${" + keys.eol + "}${" + keys.details + "}${" + keys.groupTotal + "}${" + keys.eol + "}");

        if (!variables.containsVariable(keys.groups))
            variables.setVariable(keys.groups, "");

        if (!variables.containsVariable(keys.reportTotal))
            variables.setVariable(keys.reportTotal, "===== TOTAL =====${" + keys.eol + "}${" + keys.duration + "}  in ${" + keys.groupCount + "} ${" + keys.groupKind + "}${" + keys.eol + "}");

        // The default report lists the groups, then a TOTAL block with the overall duration, group
        // count and kind, then an EOF line.
        if (!variables.containsVariable(keys.report))
            variables.setVariable(keys.report, "${" + keys.groups + "}${" + keys.reportTotal + "}${" + keys.eol + "}====== EOF ======${" + keys.eol + "}");

        return keys;
    }

    /**
     * Holds the prefixed variable names for one call so each name is computed once.
     */
    private static class Keys
    {
        private String durationFormat;
        private String groupTimeFormat;
        private String groupNameFormatPrefix;
        private String groupNameFormatDaily;
        private String groupNameFormatWeekly;
        private String groupNameFormatMonthly;
        private String groupNameFormatYearly;
        private String groupKindPrefix;
        private String groupKindDaily;
        private String groupKindWeekly;
        private String groupKindMonthly;
        private String groupKindYearly;
        private String eol;
        private String duration;
        private String category;
        private String detail;
        private String details;
        private String groupTotal;
        private String groupName;
        private String groupCount;
        private String groupKind;
        private String groupStart;
        private String groupEnd;
        private String group;
        private String groups;
        private String reportTotal;
        private String report;

        /**
         * Creates a new Keys.
         */
        public Keys()
        {
        }
    }
}
