package net.brirodor.util;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A collection of {@link NamedItem}s keyed by name, kept in the order they were added; it can be handed out
 * as a {@link ReadOnlyNamedItemMap}.
 */
public class ShieldableNamedItemMap<T extends NamedItem> implements ReadOnlyNamedItemMap<T>
{
   private final LinkedHashMap<String, T> mItems = new LinkedHashMap<>();

   /**
    * Adds pItem under its name; an item with the same name is replaced in its place.
    */
   public void add(T pItem)
   {
      // The name is read once, when adding; a replaced name keeps its first position.
      mItems.put(pItem.getName(), pItem);
   }

   /**
    * Returns the item named pName, or null.
    */
   public T get(String pName)
   {
      return mItems.get(pName);
   }

   /**
    * Returns the item named pName, or null; same as {@link #get(String)}.
    */
   public T getByName(String pName)
   {
      return mItems.get(pName);
   }

   /**
    * Returns whether an item named pName is present.
    */
   public boolean containsName(String pName)
   {
      return mItems.containsKey(pName);
   }

   /**
    * Returns the number of items.
    */
   public int size()
   {
      return mItems.size();
   }

   /**
    * Iterates over the items in the order they were added; the iterator cannot remove.
    */
   @Override
   public Iterator<T> iterator()
   {
      // Wrapped so that callers cannot remove through the iterator; only add changes the contents.
      return new ReadOnlyIterator<T>(mItems.values().iterator());
   }

   /**
    * Equal when the other map holds equal items under the same names.
    */
   @Override
   public boolean equals(Object pOther)
   {
      // Map equality ignores order: two maps with the same items added in different orders are
      // equal.
      return (pOther == this)
         || ((pOther instanceof ShieldableNamedItemMap) && mItems.equals(((ShieldableNamedItemMap<?>)pOther).mItems));
   }

   @Override
   public int hashCode()
   {
      // Map.hashCode sums entry hashes, so it ignores order like equals.
      return mItems.hashCode();
   }
}
