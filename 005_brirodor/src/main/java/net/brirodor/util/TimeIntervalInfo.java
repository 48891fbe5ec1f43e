package net.brirodor.util;

/**
 * Read-only view of a time interval in epoch milliseconds; implementations compare by value, so
 * they can serve as map keys.
 */
public interface TimeIntervalInfo
{
   /**
    * Returns the start of the interval (inclusive) in epoch milliseconds.
    */
   long getStart();

   /**
    * Tells whether the interval holds no time, that is, its end is not after its start.
    */
   boolean isEmpty();
}
