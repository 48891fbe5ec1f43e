package net.brirodor.util;

import java.util.Iterator;

/**
 * Hands on iteration to another iterator but refuses remove().
 */
public class ReadOnlyIterator<T> implements Iterator<T>
{
   /**
    * remove() is not overridden, so Iterator's default throws UnsupportedOperationException.
    */
   private final Iterator<? extends T> source;

   /**
    * Wraps pSource.
    */
   public ReadOnlyIterator(Iterator<? extends T> pSource)
   {
      source = pSource;
   }

   @Override
   public boolean hasNext()
   {
      return source.hasNext();
   }

   @Override
   public T next()
   {
      return source.next();
   }
}
