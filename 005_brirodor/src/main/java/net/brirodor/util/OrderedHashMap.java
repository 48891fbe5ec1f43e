package net.brirodor.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A map that keeps its entries in insertion order and also gives access to the values by position.
 */
public class OrderedHashMap<K, V>
{
   private final LinkedHashMap<K, V> map = new LinkedHashMap<>();
   private final ArrayList<K> keys = new ArrayList<>();

   /**
    * Returns the number of entries.
    */
   public int size()
   {
      return keys.size();
   }

   /**
    * Returns the value of the entry at position pIndex (insertion order, gaps of removed entries closed).
    */
   public V get(int pIndex)
   {
      return map.get(keys.get(pIndex));
   }

   /**
    * Returns the value mapped to pKey, or null.
    */
   public V get(Object pKey)
   {
      return map.get(pKey);
   }

   /**
    * Maps pKey to pValue and returns the previous value; a new key goes to the end, a known key keeps its
    * position.
    */
   public V put(K pKey, V pValue)
   {
      if (!map.containsKey(pKey))
      {
         keys.add(pKey);
      }
      return map.put(pKey, pValue);
   }

   /**
    * Returns whether pKey is mapped.
    */
   public boolean containsKey(Object pKey)
   {
      return map.containsKey(pKey);
   }

   /**
    * Removes the entry of pKey and returns its value, or null; later entries move up one position.
    */
   public V remove(Object pKey)
   {
      if (!map.containsKey(pKey))
      {
         return null;
      }
      keys.remove(pKey);
      return map.remove(pKey);
   }

   /**
    * Removes all entries.
    */
   public void clear()
   {
      map.clear();
      keys.clear();
   }

   /**
    * Iterates over the values in insertion order; the iterator cannot remove.
    */
   public Iterator<V> valueIterator()
   {
      return new ReadOnlyIterator<V>(map.values().iterator());
   }
}
