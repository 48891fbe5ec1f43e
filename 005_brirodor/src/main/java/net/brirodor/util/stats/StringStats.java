package net.brirodor.util.stats;

/**
 * Counts how often each distinct string occurs.
 */
public class StringStats extends CounterStats<String>
{
   /**
    * Returns all counters, the highest count first.
    */
   public CountedObject<String>[] getCounters()
   {
      // Like getStats, this returns a new sorted array on each call.
      return getStats();
   }
}
