package net.brirodor.util;

/**
 * Length of the time periods that data is grouped into, from fine to coarse (ordinal order).
 */
public enum TimeGranularity
{
   MINUTELY,
   HOURLY,
   DAILY,
   WEEKLY,
   MONTHLY,
   /**
    * TimeInterval.calendarFieldOf maps this and any later constant to Calendar.YEAR.
    */
   YEARLY
}
