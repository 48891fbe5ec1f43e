package net.brirodor.util.stats;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * Counts how often each distinct (equal) object occurs.
 */
public class CounterStats<T>
{
   /**
    * LinkedHashMap keeps the order in which objects were first counted. getStats relies on that
    * order for ties.
    */
   private final LinkedHashMap<T, CountedObject<T>> counters = new LinkedHashMap<>();
   private long totalCount;

   /**
    * Counts pObject once and returns its counter.
    */
   public CountedObject<T> count(T pObject)
   {
      return count(pObject, 1);
   }

   /**
    * Counts pObject pCount times and returns its counter.
    */
   public CountedObject<T> count(T pObject, int pCount)
   {
      // Keys are matched with equals and hashCode. A null object is counted under its own key.
      final CountedObject<T> counter = counters.computeIfAbsent(pObject, CountedObject::new);
      counter.add(pCount);
      // The total is a long, so it can sum beyond the range of a single int counter.
      totalCount += pCount;
      return counter;
   }

   /**
    * Returns all counters, the highest count first; equal counts stay in the order first counted.
    */
   @SuppressWarnings("unchecked")
   public CountedObject<T>[] getStats()
   {
      final ArrayList<CountedObject<T>> stats = new ArrayList<>(counters.values());
      // List.sort is stable, and reversed() inverts only the comparison, so equal counts keep
      // their insertion order.
      stats.sort(Comparator.comparingInt((CountedObject<T> c) -> c.getCount()).reversed());
      return stats.toArray(new CountedObject[stats.size()]);
   }

   /**
    * Returns the number of distinct objects.
    */
   public int getSize()
   {
      return counters.size();
   }

   /**
    * Returns the sum of all counts.
    */
   public long getTotalCount()
   {
      return totalCount;
   }

   /**
    * Forgets all objects.
    */
   public void clear()
   {
      counters.clear();
      totalCount = 0L;
   }

   /**
    * Keeps the objects but sets all their counts to zero.
    */
   public void reset()
   {
      // Counters already handed out by count or getStats are these same objects, so they drop to
      // zero too; clear detaches them instead.
      for (CountedObject<T> counter : counters.values())
      {
         counter.reset();
      }
      totalCount = 0L;
   }
}
