package net.brirodor.modules.diary;

import java.io.StringReader;
import java.util.Locale;
import java.util.TimeZone;

import net.brirodor.util.DateTool;

/**
 * Sample diary of the report, stats and filter tests, and a fixed locale and time zone for them.
 */
final class DiaryTestData
{
   /** Mon 27 Oct 2014: Coding 4 h, Lunch 1 h; Tue 23:00 to Wed 02:00: Review 3 h; Mon 3 Nov: Other 1 h. */
   static final String SAMPLE = String.join("\n",
         "2014.10.27-08:00:00   Work: ProjectX: Coding",
         "2014.10.27-12:00:00   Lunch",
         "2014.10.27-13:00:00",
         "2014.10.28-23:00:00   Work: ProjectX: Review",
         "2014.10.29-02:00:00",
         "2014.11.03-09:00:00   Work: Other",
         "2014.11.03-10:00:00") + "\n";

   /**
    * Set by fixLocale; restoreLocale needs a fixLocale call first.
    */
   private static Locale savedLocale;
   private static TimeZone savedZone;

   private DiaryTestData()
   {
   }

   /** Loads the text with the root category "D". */
   static Diary load(String pText) throws Exception
   {
      // Filter names in the tests start below this root.
      return DiaryTextFile.load(new StringReader(pText), "D");
   }

   /** Epoch milliseconds of a "yyyy.MM.dd-HH:mm" time. */
   static long time(String pText) throws Exception
   {
      // Parsed in the default time zone, so results depend on fixLocale having run.
      return DateTool.parse("yyyy.MM.dd-HH:mm", pText).getTime();
   }

   /** Weeks start on Monday and days have no summer time change in the sample. */
   static void fixLocale()
   {
      savedLocale = Locale.getDefault();
      savedZone = TimeZone.getDefault();
      // Weeks start on Monday in this locale.
      Locale.setDefault(Locale.UK);
      // UTC keeps every sample day at 24 hours.
      TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
   }

   static void restoreLocale()
   {
      Locale.setDefault(savedLocale);
      TimeZone.setDefault(savedZone);
   }
}
