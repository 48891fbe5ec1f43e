/*
 * Tests ActivityStats over named time ranges on the sample diary. Each ActivityStatsRange counts
 * active hours, active days and days in the range, and derives hours per day and its share of all
 * analysed hours. Ranges are added first, then analyze reads the activities and finishAnalysis
 * completes the figures. Limits clip the activities and a filter selects them before they are
 * counted.
 */
package net.brirodor.modules.diary;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import net.brirodor.util.TimeGranularity;
import net.brirodor.util.TimeInterval;

/**
 * Statistics of the sample diary over a day, a week and all time.
 */
public class ActivityStatsTest
{
   @BeforeClass
   public static void fixLocale()
   {
      DiaryTestData.fixLocale();
   }

   @AfterClass
   public static void restoreLocale()
   {
      DiaryTestData.restoreLocale();
   }

   /**
    * Checks the derived values as well: hours per day is hours divided by range days, and hours
    * per active day is hours divided by active days.
    */
   private static void assertRange(ActivityStatsRange pRange, double pHours, int pActiveDays, int pRangeDays,
         double pPercentage)
   {
      assertEquals(pRange.getName(), pHours, pRange.getActiveHours(), 1e-9);
      assertEquals(pRange.getName(), pActiveDays, pRange.getActiveDays());
      assertEquals(pRange.getName(), pRangeDays, pRange.getRangeDays());
      assertEquals(pRange.getName(), pHours / pRangeDays, pRange.getActiveHoursPerDay(), 1e-9);
      assertEquals(pRange.getName(), pHours / pActiveDays, pRange.getActiveHoursPerActiveDay(), 1e-9);
      assertEquals(pRange.getName(), pPercentage, pRange.getRangeActivityPercentage(), 1e-9);
   }

   @Test
   public void namedRanges() throws Exception
   {
      final long monday = DiaryTestData.time("2014.10.27-00:00");
      final ActivityStats stats = new ActivityStats();
      // The week that starts on Monday 27 Oct.
      stats.addRange(new ActivityStatsRange("week", TimeInterval.intervalOf(monday, TimeGranularity.WEEKLY)));
      stats.addRange(new ActivityStatsRange("all", TimeInterval.always()));
      stats.analyze(DiaryTestData.load(DiaryTestData.SAMPLE).getActivities());
      // The figures are read only after finishAnalysis has completed them.
      stats.finishAnalysis();
      // Review runs from Tuesday 23:00 to Wednesday 02:00: two active days
      assertRange(stats.getRange(0), 8.0, 3, 7, 8.0 / 9.0);
      // an unbounded range counts the days from the first to the last active day
      assertRange(stats.getRange(1), 9.0, 4, 8, 1.0);
   }

   @Test
   public void limitsAndFilter() throws Exception
   {
      final Diary diary = DiaryTestData.load(DiaryTestData.SAMPLE);
      final ActivityStats stats = new ActivityStats();
      stats.addRange(new ActivityStatsRange("all", TimeInterval.always()));
      // The day of the first activity, Monday 27 Oct.
      stats.addRange(new ActivityStatsRange("monday", TimeInterval.intervalOf(diary.getActivity(0).getStart(),
            TimeGranularity.DAILY)));
      // The limits cut Coding to 10:00-12:00 and leave out Other on 3 Nov.
      stats.getLimits().setInterval(DiaryTestData.time("2014.10.27-10:00"), DiaryTestData.time("2014.11.01-00:00"));
      // Keeps only categories below Work, so Lunch drops out.
      stats.setFilter(new ActivityCategoryFilter(diary.getRootCategory().getChild("Work")));
      stats.analyze(diary.getActivities());
      stats.finishAnalysis();
      // 2 h of Coding plus 3 h of Review gives 5 h.
      assertEquals(5.0, stats.getRange(0).getActiveHours(), 1e-9);
      // Monday holds 2 of the 5 analysed hours, which is 0.4.
      assertEquals(0.4, stats.getRange(1).getRangeActivityPercentage(), 1e-9);
   }
}
