package net.brirodor.util;

import java.util.Comparator;

/**
 * Orders the other way round than the comparator it wraps.
 */
public class ReverseComparator<T> implements Comparator<T>
{
   private final Comparator<T> comparator;

   /**
    * Wraps pComparator.
    */
   public ReverseComparator(Comparator<T> pComparator)
   {
      comparator = pComparator;
   }

   @Override
   public int compare(T pFirst, T pSecond)
   {
      // Swapping the arguments, rather than negating the result, also reverses a result of
      // Integer.MIN_VALUE correctly.
      return comparator.compare(pSecond, pFirst);
   }
}
