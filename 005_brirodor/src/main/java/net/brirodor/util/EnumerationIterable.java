package net.brirodor.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Lets an Enumeration be used in a for-each loop; it can be iterated once.
 */
public class EnumerationIterable<T> implements Iterable<T>
{
   private final Enumeration<? extends T> enumeration;

   /**
    * Wraps pEnumeration.
    */
   public EnumerationIterable(Enumeration<? extends T> pEnumeration)
   {
      enumeration = pEnumeration;
   }

   /**
    * Returns an iterator over the remaining elements of the enumeration.
    */
   @Override
   public Iterator<T> iterator()
   {
      // Every call wraps the same enumeration, so a second loop sees only the elements the first
      // one left unread.
      return new ReadOnlyIterator<T>(enumeration.asIterator());
   }
}
