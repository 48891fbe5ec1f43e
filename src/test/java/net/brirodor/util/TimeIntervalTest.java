/*
 * Checks that TimeInterval.intervalOf returns the day, month or hour containing a time, and that
 * nextInterval steps across a month's end. It also checks which colon, plain-number and unit texts
 * parseDuration reads as milliseconds and which ones it rejects.
 */
package net.brirodor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * Tests the calendar periods and the duration parsing of TimeInterval.
 */
public class TimeIntervalTest
{
   @Test
   public void intervalOfAndNextIntervalStepAcrossMonthEnd()
   {
      long lTime = millis(2024, Calendar.JANUARY, 31, 15, 30);

      TimeInterval lDay = TimeInterval.intervalOf(lTime, TimeGranularity.DAILY);
      // A time on a month's last day gives that whole day, ending at the first instant of the next
      // month; the next day starts exactly there.
      assertEquals(new TimeInterval(millis(2024, Calendar.JANUARY, 31, 0, 0), millis(2024, Calendar.FEBRUARY, 1, 0, 0)), lDay);
      assertEquals(new TimeInterval(millis(2024, Calendar.FEBRUARY, 1, 0, 0), millis(2024, Calendar.FEBRUARY, 2, 0, 0)),
                   lDay.nextInterval(TimeGranularity.DAILY));

      TimeInterval lMonth = TimeInterval.intervalOf(lTime, TimeGranularity.MONTHLY);
      // The month interval starts on the first and ends at the start of the following month.
      assertEquals(new TimeInterval(millis(2024, Calendar.JANUARY, 1, 0, 0), millis(2024, Calendar.FEBRUARY, 1, 0, 0)), lMonth);
      assertEquals(new TimeInterval(millis(2024, Calendar.FEBRUARY, 1, 0, 0), millis(2024, Calendar.MARCH, 1, 0, 0)),
                   lMonth.nextInterval(TimeGranularity.MONTHLY));

      // The hour interval drops the 30 minutes.
      assertEquals(new TimeInterval(millis(2024, Calendar.JANUARY, 31, 15, 0), millis(2024, Calendar.JANUARY, 31, 16, 0)),
                   TimeInterval.intervalOf(lTime, TimeGranularity.HOURLY));
   }

   @Test
   public void parseDurationReadsColonAndUnitForms()
         throws ParseException
   {
      // 1 h + 2 min + 3 s + 4 ms = 3600000 + 120000 + 3000 + 4 = 3723004.
      assertEquals(3723004L, TimeInterval.parseDuration("1:02:03.004"));
      // Two colon parts read as minutes and seconds: 90 min = 5400000 ms.
      assertEquals(5400000L, TimeInterval.parseDuration("90:00"));
      // A bare number is seconds: 2.5 s = 2500 ms.
      assertEquals(2500L, TimeInterval.parseDuration("2.5"));
      // 3600000 + 1800000 + 500 = 5400500 ms.
      assertEquals(5400500L, TimeInterval.parseDuration("1h 30m 500ms"));
   }

   @Test
   public void parseDurationRejectsOtherText()
   {
      // Empty text, no number, a non-numeric colon part and an unknown unit must all throw
      // ParseException.
      for (String lText : new String[] { "", "abc", "1:xx", "5 weeks" })
      {
         try
         {
            TimeInterval.parseDuration(lText);
            fail("no ParseException for '" + lText + "'");
         }
         catch (ParseException e)
         {
            // expected
         }
      }
   }

   private static long millis(int pYear, int pMonth, int pDay, int pHour, int pMinute)
   {
      // Here pMonth is already 0-based, as in the Calendar constants; the time is local.
      return new GregorianCalendar(pYear, pMonth, pDay, pHour, pMinute).getTimeInMillis();
   }
}
