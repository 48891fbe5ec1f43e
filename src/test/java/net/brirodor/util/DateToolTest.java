/*
 * Checks that DateTool.parse rejects any text the pattern does not cover completely, that a quoted
 * 'Z' in a pattern means UTC both when parsing and formatting while other patterns use local time,
 * and that parseLax tries its patterns in order and fails when none fits.
 */
package net.brirodor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DateToolTest
{
   private static Date local(int pYear, int pMonth, int pDay, int pHour, int pMinute)
   {
      // Month is 1-based here and made 0-based for GregorianCalendar; the time is in the default
      // time zone.
      return new GregorianCalendar(pYear, pMonth - 1, pDay, pHour, pMinute).getTime();
   }

   @Test
   public void parseReadsTheWholeTextStrictly() throws ParseException
   {
      assertEquals(local(2014, 10, 29, 2, 58), DateTool.parse("yyyyMMdd-HHmm", "20141029-0258"));
      // Rejected in turn: wrong separators, a trailing character, month 13 and empty text.
      for (String bad : new String[] { "2014-10-29", "20141029-0258x", "20141329-0258", "" })
      {
         try
         {
            DateTool.parse("yyyyMMdd-HHmm", bad);
            fail("parsed '" + bad + "'");
         }
         catch (ParseException expected)
         {
            // expected
         }
      }
   }

   @Test
   public void quotedZMeansUtc() throws ParseException
   {
      // The epoch parses to 0 ms only if the 'Z' pattern is read as UTC rather than local time.
      assertEquals(0L, DateTool.parse("yyyy-MM-dd'T'HH:mm:ss'Z'", "1970-01-01T00:00:00Z").getTime());
      assertEquals("1970-01-01T00:00:01.000Z", DateTool.format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", 1000L));
      final Calendar calendar = new GregorianCalendar(2020, Calendar.MARCH, 4, 5, 6);
      // Without 'Z' the pattern formats in local time, matching the local calendar fields.
      assertEquals("2020-03-04 05:06", DateTool.format("yyyy-MM-dd HH:mm", calendar.getTimeInMillis()));
   }

   @Test
   public void parseLaxTakesTheFirstPatternThatFits() throws ParseException
   {
      final String[] patterns = { "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm" };
      // Only the first pattern has milliseconds, so 1500 ms comes from it; the text without
      // milliseconds falls through to the second pattern.
      assertEquals(1500L, DateTool.parseLax("1970-01-01T00:00:01.500Z", patterns).getTime());
      assertEquals(2000L, DateTool.parseLax("1970-01-01T00:00:02Z", patterns).getTime());
      // The third pattern has no 'Z', so its result is compared with a local time.
      assertEquals(local(2020, 3, 4, 5, 6), DateTool.parseLax("2020-03-04T05:06", patterns));
      try
      {
         DateTool.parseLax("04.03.2020", patterns);
         fail("no pattern should fit");
      }
      catch (ParseException expected)
      {
         // expected
      }
   }
}
