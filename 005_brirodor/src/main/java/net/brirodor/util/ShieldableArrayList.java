package net.brirodor.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * An ArrayList that can be handed out as a {@link ReadOnlyList}.
 */
public class ShieldableArrayList<T> extends ArrayList<T> implements ReadOnlyList<T>
{
   private static final long serialVersionUID = 1L;

   /**
    * Creates an empty list.
    */
   public ShieldableArrayList()
   {
      super();
   }

   /**
    * Creates an empty list with room for pCapacity items.
    */
   public ShieldableArrayList(int pCapacity)
   {
      super(pCapacity);
   }

   /**
    * Returns the number of items.
    */
   @Override
   public int getSize()
   {
      return size();
   }

   /**
    * Copies the items into pMemory, or into a new array of its type when it is too small.
    */
   @Override
   public T[] itemsAsArray(T[] pMemory)
   {
      // As with toArray, a pMemory longer than the list gets null in the slot after the last item.
      return toArray(pMemory);
   }

   /**
    * Appends all items of pItems in their order.
    */
   public void addAll(T[] pItems)
   {
      Collections.addAll(this, pItems);
   }

   /**
    * Appends all items that pItems iterates over; returns whether the list changed.
    */
   public boolean addAll(Iterable<? extends T> pItems)
   {
      boolean changed = false;
      for (T item : pItems)
      {
         // ArrayList.add always returns true, so the result is true exactly when pItems yielded at
         // least one item.
         changed |= add(item);
      }
      return changed;
   }

   /**
    * Sorts the items in place with pComparator; equal items keep their order.
    */
   public void legacySort(Comparator<? super T> pComparator)
   {
      // List.sort on an ArrayList is stable; a null comparator sorts by natural order.
      sort(pComparator);
   }
}
