package net.brirodor.util;

import java.util.Arrays;
import java.util.Collections;

/**
 * Iterable views.
 */
public final class IterableTool
{
   private IterableTool()
   {
   }

   /**
    * Returns the elements of pArray as an Iterable; null gives an empty one.
    */
   public static <T> Iterable<T> from(T[] pArray)
   {
      // Arrays.asList is a view of the array, so element changes made in the array show up while
      // iterating.
      return (pArray == null) ? Collections.emptyList() : Arrays.asList(pArray);
   }
}
