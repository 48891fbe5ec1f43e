package net.brirodor.util;

/**
 * A list that can only be read: index access, size, search and copying into an array.
 */
public interface ReadOnlyList<T> extends Iterable<T>
{
   /**
    * Returns the item at pIndex.
    */
   T get(int pIndex);

   /**
    * Returns the number of items.
    */
   int size();

   /**
    * Returns the number of items, like {@link #size()}.
    */
   int getSize();

   /**
    * Returns whether the list holds no item.
    */
   boolean isEmpty();

   /**
    * Returns the index of the first item equal to pItem, or -1.
    */
   int indexOf(T pItem);

   /**
    * Copies the items into pMemory, or into a new array of its type when it is too small, and returns that array.
    */
   T[] itemsAsArray(T[] pMemory);
}
