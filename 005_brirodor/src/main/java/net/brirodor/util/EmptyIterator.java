package net.brirodor.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator without any item.
 */
public class EmptyIterator<T> implements Iterator<T>
{
   /**
    * remove keeps Iterator's default, which throws UnsupportedOperationException.
    */
   @Override
   public boolean hasNext()
   {
      return false;
   }

   /**
    * Always throws NoSuchElementException.
    */
   @Override
   public T next()
   {
      throw new NoSuchElementException();
   }
}
