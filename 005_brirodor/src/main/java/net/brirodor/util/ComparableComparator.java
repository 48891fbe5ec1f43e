package net.brirodor.util;

import java.util.Comparator;

/**
 * Orders Comparable objects by their natural order (compareTo).
 */
public class ComparableComparator<T extends Comparable<? super T>> implements Comparator<T>
{
   @Override
   public int compare(T pFirst, T pSecond)
   {
      // pFirst must not be null; a null pSecond is left to pFirst's compareTo.
      return pFirst.compareTo(pSecond);
   }
}
