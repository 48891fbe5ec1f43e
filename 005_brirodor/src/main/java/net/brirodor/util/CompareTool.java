package net.brirodor.util;

import java.util.Arrays;

/**
 * Null-safe comparisons for sorting: null comes first, arrays compare element by element.
 */
public final class CompareTool
{
   private CompareTool()
   {
   }

   /**
    * Compares by natural order; null is smaller than any value.
    */
   public static <T extends Comparable<? super T>> int compare(T pValue1, T pValue2)
   {
      // The same reference, two nulls included, is equal without calling compareTo.
      if (pValue1 == pValue2)
      {
         return 0;
      }
      if (pValue1 == null || pValue2 == null)
      {
         return (pValue1 == null) ? -1 : 1;
      }
      return pValue1.compareTo(pValue2);
   }

   /**
    * Compares element by element, then by length; null arrays and null elements come first.
    */
   public static <T extends Comparable<? super T>> int compare(T[] pValues1, T[] pValues2)
   {
      // Null arrays first, then element by element with null elements first, then the shorter
      // first: [1, 2] before [1, 2, 0].
      return Arrays.compare(pValues1, pValues2);
   }

   /**
    * Compares two booleans; false comes first.
    */
   public static int compare(boolean pValue1, boolean pValue2)
   {
      return Boolean.compare(pValue1, pValue2);
   }

   /**
    * Compares two ints.
    */
   public static int compare(int pValue1, int pValue2)
   {
      // Integer.compare rather than subtraction, which overflows for values far apart.
      return Integer.compare(pValue1, pValue2);
   }

   /**
    * Compares two longs.
    */
   public static int compare(long pValue1, long pValue2)
   {
      return Long.compare(pValue1, pValue2);
   }

   /**
    * Compares element by element, then by length; a null array comes first.
    */
   public static int compare(int[] pValues1, int[] pValues2)
   {
      return Arrays.compare(pValues1, pValues2);
   }
}
