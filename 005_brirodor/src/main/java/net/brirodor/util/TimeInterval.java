package net.brirodor.util;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mutable time interval from start (inclusive) to end (exclusive) in epoch milliseconds, with the
 * calendar periods of the default time zone and the duration texts used across the tool set.
 * Long.MIN_VALUE as start and Long.MAX_VALUE as end stand for an open bound.
 */
public class TimeInterval implements TimeIntervalInfo, Serializable
{
   private static final long serialVersionUID = 1L;

   /**
    * Pattern of {@link #formatDuration(long)}: hours take up whole days.
    */
   private static final String DEFAULT_DURATION_PATTERN = "H:mm:ss.SSS";

   /**
    * Colon form of a duration: [-][[h:]m:]s[.fraction].
    */
   private static final Pattern COLON_DURATION = Pattern.compile("(-)?(?:(?:(\\d+):)?(\\d+):)?(\\d+)(?:\\.(\\d{1,3}))?");

   /**
    * One part of the unit form of a duration, such as "7d", "12h", "30m", "10s" or "500ms".
    */
   private static final Pattern UNIT_DURATION_PART = Pattern.compile("\\s*(\\d+)\\s*(ms|d|h|m|s)\\s*");

   private static final long MILLIS_PER_SECOND = 1000L;
   private static final long MILLIS_PER_MINUTE = 60L * MILLIS_PER_SECOND;
   private static final long MILLIS_PER_HOUR = 60L * MILLIS_PER_MINUTE;
   /**
    * A day here is always 24 hours, so duration days ignore daylight saving changes.
    */
   private static final long MILLIS_PER_DAY = 24L * MILLIS_PER_HOUR;

   private long mStart;
   private long mEnd;

   /**
    * Creates an empty interval at time 0.
    */
   public TimeInterval()
   {
      this(0L, 0L);
   }

   /**
    * Creates the interval from pStart (inclusive) to pEnd (exclusive).
    */
   public TimeInterval(long pStart, long pEnd)
   {
      mStart = pStart;
      mEnd = pEnd;
   }

   /**
    * Creates the interval from pStart (inclusive) to pEnd (exclusive).
    */
   public TimeInterval(Date pStart, Date pEnd)
   {
      this(pStart.getTime(), pEnd.getTime());
   }

   // === FACTORIES ====================================================================================================

   /**
    * Returns a new interval without bounds, which contains every time.
    */
   public static TimeInterval always()
   {
      return new TimeInterval(Long.MIN_VALUE, Long.MAX_VALUE);
   }

   /**
    * Returns the current day, from midnight to the next midnight.
    */
   public static TimeInterval today()
   {
      return intervalOf(System.currentTimeMillis(), TimeGranularity.DAILY);
   }

   /**
    * Returns the current week; its first day follows the default locale.
    */
   public static TimeInterval thisWeek()
   {
      return intervalOf(System.currentTimeMillis(), TimeGranularity.WEEKLY);
   }

   /**
    * Returns the current month.
    */
   public static TimeInterval thisMonth()
   {
      return intervalOf(System.currentTimeMillis(), TimeGranularity.MONTHLY);
   }

   /**
    * Returns the current year.
    */
   public static TimeInterval thisYear()
   {
      return intervalOf(System.currentTimeMillis(), TimeGranularity.YEARLY);
   }

   /**
    * Returns the full hour that holds pDate.
    */
   public static TimeInterval hourOf(Date pDate)
   {
      return intervalOf(pDate.getTime(), TimeGranularity.HOURLY);
   }

   /**
    * Returns the calendar period of granularity pGranularity that holds the time pTime.
    */
   public static TimeInterval intervalOf(long pTime, TimeGranularity pGranularity)
   {
      int      lField = calendarFieldOf(pGranularity);
      Calendar lCalendar = floor(pTime, lField);
      long     lStart = lCalendar.getTimeInMillis();

      // Adding one calendar unit rather than fixed milliseconds keeps the end on the next period
      // start, even across daylight saving changes or months of different lengths.
      lCalendar.add(lField, 1);
      return new TimeInterval(lStart, lCalendar.getTimeInMillis());
   }

   // === PROPERTIES ===================================================================================================

   @Override
   public final long getStart()
   {
      return mStart;
   }

   public final long getEnd()
   {
      return mEnd;
   }

   public final Date getStartDate()
   {
      // A new Date each call, so changing it does not change the interval.
      return new Date(mStart);
   }

   public final Date getEndDate()
   {
      return new Date(mEnd);
   }

   public final void setStart(long pStart)
   {
      mStart = pStart;
   }

   public final void setEnd(long pEnd)
   {
      mEnd = pEnd;
   }

   /**
    * Sets both bounds at once.
    */
   public final void setInterval(long pStart, long pEnd)
   {
      mStart = pStart;
      mEnd = pEnd;
   }

   /**
    * Returns the length in milliseconds; 0 for an empty interval or one with an open bound.
    */
   public final long getDuration()
   {
      // Open bounds return 0 because Long.MAX_VALUE - Long.MIN_VALUE would overflow to -1.
      return (isEmpty() || (mStart == Long.MIN_VALUE) || (mEnd == Long.MAX_VALUE)) ? 0L : (mEnd - mStart);
   }

   @Override
   public final boolean isEmpty()
   {
      return mEnd <= mStart;
   }

   /**
    * Tells whether pTime lies in the interval: at or after the start and before the end.
    */
   public final boolean contains(long pTime)
   {
      return (mStart <= pTime) && (pTime < mEnd);
   }

   // === OPERATIONS ===================================================================================================

   /**
    * Widens the interval just as far as needed to contain pTime.
    */
   public final void extendTo(long pTime)
   {
      if (pTime < mStart)
         mStart = pTime;
      // The end is exclusive, so it moves to pTime + 1: [10, 20) widened to 20 becomes [10, 21).
      // The start of an empty interval is kept, so new TimeInterval().extendTo(100) gives [0,
      // 101).
      if (pTime >= mEnd)
         mEnd = pTime + 1;
   }

   /**
    * Widens the interval to whole units of the Calendar field pCalendarField, e.g. Calendar.DATE
    * turns 10:00 to 14:00 into midnight to the next midnight.
    */
   public final void extendToFieldBoundaries(int pCalendarField)
   {
      // Fields that floor() does not handle round to whole years.
      mStart = floor(mStart, pCalendarField).getTimeInMillis();

      Calendar lEnd = floor(mEnd, pCalendarField);

      // An end already on a boundary stays. Otherwise it goes up to the next one, as the end is
      // exclusive: 14:00 floors to midnight and moves to the next midnight.
      if (lEnd.getTimeInMillis() < mEnd)
         lEnd.add(pCalendarField, 1);
      mEnd = lEnd.getTimeInMillis();
   }

   /**
    * Returns a new interval holding the time common to this interval and pOther, or null when they
    * share no time.
    */
   public final TimeInterval getOverlap(TimeInterval pOther)
   {
      long lStart = Math.max(mStart, pOther.mStart);
      long lEnd = Math.min(mEnd, pOther.mEnd);

      // Touching intervals share no time: [0, 10) and [10, 20) give start 10 and end 10, hence
      // null.
      return (lStart < lEnd) ? new TimeInterval(lStart, lEnd) : null;
   }

   /**
    * Returns the period of granularity pGranularity that begins at the end of this interval.
    */
   public final TimeInterval nextInterval(TimeGranularity pGranularity)
   {
      // The result begins at mEnd only when mEnd lies on a period boundary; otherwise it is the
      // period around mEnd.
      return intervalOf(mEnd, pGranularity);
   }

   // === DURATION TEXTS ===============================================================================================

   /**
    * Formats a duration as "H:mm:ss.SSS", with whole days counted in the hours.
    */
   public static String formatDuration(long pMillis)
   {
      return formatDuration(pMillis, DEFAULT_DURATION_PATTERN);
   }

   /**
    * Formats a duration with a pattern of the letters d (days), H (hours), m (minutes), s (seconds)
    * and S (milliseconds), e.g. "mm:ss"; the largest unit in the pattern takes up the larger ones.
    * The count of a letter is its minimum number of digits; text in single quotes and any other
    * character is copied. A negative duration gets a leading minus sign.
    */
   public static String formatDuration(long pMillis, String pPattern)
   {
      long          lRest = Math.abs(pMillis);
      StringBuilder lResult = new StringBuilder((pMillis < 0L) ? "-" : "");
      String        lUnits = "dHmsS";
      long[]        lUnitMillis = { MILLIS_PER_DAY, MILLIS_PER_HOUR, MILLIS_PER_MINUTE, MILLIS_PER_SECOND, 1L };
      long[]        lValues = new long[lUnits.length()];

      // Splits the duration over the units that occur, from the largest down.
      for (int i = 0; i < lUnits.length(); i++)
      {
         // A unit missing from the pattern takes no share, so its time goes to the next smaller
         // unit present: 90061000 ms with "H:mm:ss" gives 25:01:01. Time below the smallest unit
         // present is dropped.
         if (indexOfUnquoted(pPattern, lUnits.charAt(i)) >= 0)
         {
            lValues[i] = lRest / lUnitMillis[i];
            lRest %= lUnitMillis[i];
         }
      }

      int lPos = 0;

      while (lPos < pPattern.length())
      {
         char lChar = pPattern.charAt(lPos);
         int  lUnit = lUnits.indexOf(lChar);

         if (lChar == '\'')
         {
            // An unclosed quote copies the rest of the pattern; two quotes in a row add nothing.
            int lClose = pPattern.indexOf('\'', lPos + 1);

            if (lClose < 0)
               lClose = pPattern.length();
            lResult.append(pPattern, lPos + 1, lClose);
            lPos = lClose + 1;
         }
         else if (lUnit >= 0)
         {
            int lCount = 0;

            while ((lPos < pPattern.length()) && (pPattern.charAt(lPos) == lChar))
            {
               lCount++;
               lPos++;
            }

            String lDigits = Long.toString(lValues[lUnit]);

            // Pads to the letter count but never cuts: 25 hours with "H" give "25".
            for (int i = lDigits.length(); i < lCount; i++)
               lResult.append('0');
            lResult.append(lDigits);
         }
         else
         {
            lResult.append(lChar);
            lPos++;
         }
      }

      return lResult.toString();
   }

   /**
    * Parses a duration given as "[-][[H:]m:]s[.SSS]" (e.g. "1:30:00", "90:00", "2.5") or as units
    * (e.g. "7d", "1h 30m", "500ms"), and returns it in milliseconds.
    */
   public static long parseDuration(String pText)
         throws ParseException
   {
      String  lText = pText.trim();
      Matcher lColon = COLON_DURATION.matcher(lText);

      if (lColon.matches())
      {
         // Unmatched groups count as 0, and fields are not limited to 59: "90:00" is 90 minutes.
         long lMillis = (parseNumber(lColon.group(2)) * MILLIS_PER_HOUR) +
                        (parseNumber(lColon.group(3)) * MILLIS_PER_MINUTE) +
                        (parseNumber(lColon.group(4)) * MILLIS_PER_SECOND);
         String lFraction = lColon.group(5);

         // Pads the fraction to three digits, so ".5" is 500 ms and ".05" is 50 ms.
         if (lFraction != null)
            lMillis += Long.parseLong((lFraction + "00").substring(0, 3));
         // A minus sign is only accepted in the colon form.
         return (lColon.group(1) != null) ? -lMillis : lMillis;
      }

      Matcher lUnit = UNIT_DURATION_PART.matcher(lText);
      long    lMillis = 0L;
      int     lPos = 0;

      // Each part has to start where the previous one ended, so no unknown text is skipped between
      // parts. The part pattern lists "ms" before "m", so "500ms" is not read as 500 minutes.
      while ((lPos < lText.length()) && lUnit.find(lPos) && (lUnit.start() == lPos))
      {
         String lName = lUnit.group(2);
         long   lFactor = lName.equals("ms") ? 1L
                        : lName.equals("s") ? MILLIS_PER_SECOND
                        : lName.equals("m") ? MILLIS_PER_MINUTE
                        : lName.equals("h") ? MILLIS_PER_HOUR
                        : MILLIS_PER_DAY;

         lMillis += parseNumber(lUnit.group(1)) * lFactor;
         lPos = lUnit.end();
      }

      // lPos == 0 catches blank text, which neither form matches.
      if ((lPos == 0) || (lPos < lText.length()))
         throw new ParseException("invalid duration: '" + pText + "'", lPos);
      return lMillis;
   }

   // === CLASS HANDLING ===============================================================================================

   /**
    * Equal when pObject is a TimeInterval with the same start and end.
    */
   @Override
   public boolean equals(Object pObject)
   {
      if (pObject == this)
         return true;
      if (!(pObject instanceof TimeInterval))
         return false;

      TimeInterval lOther = (TimeInterval) pObject;

      // Equality follows the mutable bounds, so an interval used as a map key must not be changed
      // while in the map.
      return (mStart == lOther.mStart) && (mEnd == lOther.mEnd);
   }

   @Override
   public int hashCode()
   {
      return Long.hashCode(mStart) * 31 + Long.hashCode(mEnd);
   }

   /**
    * Returns "[start - end)" with local date and time; an open bound shows as "...".
    */
   @Override
   public String toString()
   {
      String lPattern = "yyyy-MM-dd HH:mm:ss.SSS";

      return "[" + ((mStart == Long.MIN_VALUE) ? "..." : DateTool.format(lPattern, mStart)) + " - " +
             ((mEnd == Long.MAX_VALUE) ? "..." : DateTool.format(lPattern, mEnd)) + ")";
   }

   // === HELPERS ======================================================================================================

   /**
    * Returns the Calendar field whose unit is one period of pGranularity.
    */
   private static int calendarFieldOf(TimeGranularity pGranularity)
   {
      switch (pGranularity)
      {
         case MINUTELY:
            return Calendar.MINUTE;
         case HOURLY:
            return Calendar.HOUR_OF_DAY;
         case DAILY:
            return Calendar.DATE;
         case WEEKLY:
            return Calendar.WEEK_OF_YEAR;
         case MONTHLY:
            return Calendar.MONTH;
         default:
            return Calendar.YEAR;
      }
   }

   /**
    * Returns a calendar set to the start of the unit of pField that holds pTime.
    */
   private static Calendar floor(long pTime, int pField)
   {
      // Uses the default time zone and locale, which set the period bounds and the first day of
      // the week.
      Calendar lCalendar = Calendar.getInstance();

      lCalendar.setTimeInMillis(pTime);
      // Clears fields from the smallest up and returns once all fields below pField are reset, so
      // the order of these steps matters.
      lCalendar.set(Calendar.MILLISECOND, 0);
      if (pField == Calendar.SECOND)
         return lCalendar;
      lCalendar.set(Calendar.SECOND, 0);
      if (pField == Calendar.MINUTE)
         return lCalendar;
      lCalendar.set(Calendar.MINUTE, 0);
      if ((pField == Calendar.HOUR_OF_DAY) || (pField == Calendar.HOUR))
         return lCalendar;
      lCalendar.set(Calendar.HOUR_OF_DAY, 0);
      if ((pField == Calendar.DATE) || (pField == Calendar.DAY_OF_YEAR) || (pField == Calendar.DAY_OF_WEEK))
         return lCalendar;
      if ((pField == Calendar.WEEK_OF_YEAR) || (pField == Calendar.WEEK_OF_MONTH))
      {
         // Steps back to the first day of the week, which the locale decides.
         int lDaysBack = (lCalendar.get(Calendar.DAY_OF_WEEK) - lCalendar.getFirstDayOfWeek() + 7) % 7;

         // E.g. a Wednesday with Monday first goes back (4 - 2 + 7) % 7 = 2 days, a Sunday 6;
         // adding days crosses month and year ends.
         lCalendar.add(Calendar.DATE, -lDaysBack);
         return lCalendar;
      }
      lCalendar.set(Calendar.DAY_OF_MONTH, 1);
      if (pField == Calendar.MONTH)
         return lCalendar;
      lCalendar.set(Calendar.MONTH, Calendar.JANUARY);
      return lCalendar;
   }

   /**
    * Tells where pUnit occurs in pPattern outside single quotes, or -1.
    */
   private static int indexOfUnquoted(String pPattern, char pUnit)
   {
      boolean lQuoted = false;

      for (int i = 0; i < pPattern.length(); i++)
      {
         char lChar = pPattern.charAt(i);

         if (lChar == '\'')
            lQuoted = !lQuoted;
         else if (!lQuoted && (lChar == pUnit))
            return i;
      }
      return -1;
   }

   /**
    * Parses a group of digits; null counts as 0.
    */
   private static long parseNumber(String pDigits)
   {
      // Optional regex groups that did not match give null.
      return (pDigits == null) ? 0L : Long.parseLong(pDigits);
   }
}
