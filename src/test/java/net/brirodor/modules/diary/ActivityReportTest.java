/*
 * Tests ActivityReport on the sample diary. The report helper sets a line end and the grouping,
 * then analyze collects the activities and render fills the text templates. The default layout
 * gives one block for each period, with a line for each category, then a total and an end marker.
 * Custom report and group templates are set through the report variables. The class fixes the
 * locale and time zone before its tests run and restores them afterwards, so week starts and day
 * names stay the same.
 */
package net.brirodor.modules.diary;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import net.brirodor.util.TimeGranularity;

/**
 * Renders the sample diary by day, week, month and year in the default layout.
 */
public class ActivityReportTest
{
   @BeforeClass
   public static void fixLocale()
   {
      // With the UK locale, weeks start on Monday, and UTC keeps each day at 24 hours.
      DiaryTestData.fixLocale();
   }

   @AfterClass
   public static void restoreLocale()
   {
      DiaryTestData.restoreLocale();
   }

   private static ActivityReport report(TimeGranularity pGranularity, boolean pShowCategories) throws Exception
   {
      final ActivityReport report = new ActivityReport();
      // A fixed "\n" line end makes the expected text the same on every platform.
      report.getVariables().setVariable("eol", "\n");
      report.setGranularity(pGranularity);
      report.setShowCategories(pShowCategories);
      return report;
   }

   @Test
   public void weeklyWithCategories() throws Exception
   {
      final ActivityReport report = report(TimeGranularity.WEEKLY, true);
      report.analyze(DiaryTestData.load(DiaryTestData.SAMPLE).getActivities());
      // Week of 27 Oct: Lunch 1 h, Coding 4 h and Review 3 h make 8 h; week of 3 Nov: Other 1 h; 9
      // h in total over 2 weeks.
      assertEquals(String.join("\n",
            "===== week from 2014-10-27 =====",
            "01:00:00  Lunch",
            "04:00:00  Work: ProjectX: Coding",
            "03:00:00  Work: ProjectX: Review",
            "--------",
            "08:00:00  ",
            "",
            "===== week from 2014-11-03 =====",
            "01:00:00  Work: Other",
            "--------",
            "01:00:00  ",
            "",
            "===== TOTAL =====",
            "09:00:00  in 2 weeks",
            "",
            "====== EOF ======",
            ""), report.render());
   }

   @Test
   public void dailyClippedToLimits() throws Exception
   {
      final ActivityReport report = report(TimeGranularity.DAILY, false);
      // Coding is clipped to 10:00-12:00 (2 h) and Lunch adds 1 h, giving 3 h on Monday. Review is
      // cut off at 01:00 and split at midnight into 1 h on Tuesday and 1 h on Wednesday, giving 5
      // h in total.
      report.getLimits().setInterval(DiaryTestData.time("2014.10.27-10:00"), DiaryTestData.time("2014.10.29-01:00"));
      report.analyze(DiaryTestData.load(DiaryTestData.SAMPLE).getActivities());
      assertEquals(String.join("\n",
            "===== Mon 2014-10-27 =====",
            "--------",
            "03:00:00  ",
            "",
            "===== Tue 2014-10-28 =====",
            "--------",
            "01:00:00  ",
            "",
            "===== Wed 2014-10-29 =====",
            "--------",
            "01:00:00  ",
            "",
            "===== TOTAL =====",
            "05:00:00  in 3 days",
            "",
            "====== EOF ======",
            ""), report.render());
   }

   @Test
   public void monthlyAndYearlyTotals() throws Exception
   {
      final Diary diary = DiaryTestData.load(DiaryTestData.SAMPLE);
      final ActivityReport report = report(TimeGranularity.MONTHLY, true);
      report.analyze(diary.getActivities());
      final ActivityReportGroup[] months = report.getReportData();
      assertEquals(2, months.length);
      // Durations are in milliseconds, 3600000 per hour, so October's 8 h is 28800000.
      assertEquals(8 * 3600000L, months[0].getTotalDuration());
      // Activity 2 is Review (Coding is 0, Lunch is 1), with 3 h in October.
      assertEquals(3 * 3600000L, months[0].getDetailDuration(diary.getActivity(2).getCategory()));
      assertEquals(3600000L, months[1].getTotalDuration());
      // At report level, ${group-name} gives the name of the last group, November 2014, and
      // ${groups} holds each group rendered with the group template.
      report.getVariables().setVariable("report", "${group-name}|${groups}");
      report.getVariables().setVariable("group", "${group-name} ${duration};");
      assertEquals("November 2014|October 2014 08:00:00;November 2014 01:00:00;", report.render());

      // Clears the analysed data before the yearly run; the templates set above still apply to the
      // output.
      report.reset();
      report.setGranularity(TimeGranularity.YEARLY);
      report.analyze(diary.getActivities());
      assertEquals("2014|2014 09:00:00;", report.render());
   }
}
