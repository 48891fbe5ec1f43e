package net.brirodor.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A map that keeps its entries in insertion order and also gives access to the values by position.
 */
public class OrderedHashMap<K, V>
{
   private final LinkedHashMap<K, V> mMap = new LinkedHashMap<>();
   /**
    * Holds the map's keys in the same order for access by position; every change must update both
    * collections.
    */
   private final ArrayList<K> mKeys = new ArrayList<>();

   /**
    * Returns the number of entries.
    */
   public int size()
   {
      return mKeys.size();
   }

   /**
    * Returns the value of the entry at position pIndex (insertion order, gaps of removed entries closed).
    */
   public V get(int pIndex)
   {
      // pIndex must lie in 0 to size()-1. With Integer keys, get(5) picks this overload; use
      // get((Object) 5) to look up by key.
      return mMap.get(mKeys.get(pIndex));
   }

   /**
    * Returns the value mapped to pKey, or null.
    */
   public V get(Object pKey)
   {
      return mMap.get(pKey);
   }

   /**
    * Maps pKey to pValue and returns the previous value; a new key goes to the end, a known key keeps its
    * position.
    */
   public V put(K pKey, V pValue)
   {
      if (!mMap.containsKey(pKey))
      {
         mKeys.add(pKey);
      }
      return mMap.put(pKey, pValue);
   }

   /**
    * Returns whether pKey is mapped.
    */
   public boolean containsKey(Object pKey)
   {
      return mMap.containsKey(pKey);
   }

   /**
    * Removes the entry of pKey and returns its value, or null; later entries move up one position.
    */
   public V remove(Object pKey)
   {
      if (!mMap.containsKey(pKey))
      {
         return null;
      }
      // pKey is typed Object, so this removes by value, not by index, even for Integer keys.
      mKeys.remove(pKey);
      return mMap.remove(pKey);
   }

   /**
    * Removes all entries.
    */
   public void clear()
   {
      mMap.clear();
      mKeys.clear();
   }

   /**
    * Iterates over the values in insertion order; the iterator cannot remove.
    */
   public Iterator<V> valueIterator()
   {
      return new ReadOnlyIterator<V>(mMap.values().iterator());
   }
}
