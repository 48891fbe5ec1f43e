package net.brirodor.util;

import java.util.HashMap;

/**
 * Keeps one shared instance of each distinct string, so that many equal strings cost memory only once.
 */
public class StringPool
{
   /** Rough heap size of one pooled String object with its array header and its map entry, in bytes. */
   private static final long BYTES_PER_STRING = 96L;

   private final HashMap<String, String> pool = new HashMap<>();
   private long totalLength;

   /**
    * Returns the pooled instance equal to pValue, adding pValue first if it is new; null stays null.
    */
   public String getUniqueInstance(String pValue)
   {
      if (pValue == null)
      {
         return null;
      }
      // putIfAbsent returns the value already mapped, or null when pValue was just stored. Null
      // never enters the pool, so null here means new.
      String unique = pool.putIfAbsent(pValue, pValue);
      if (unique == null)
      {
         totalLength += pValue.length();
         unique = pValue;
      }
      return unique;
   }

   /**
    * Returns the number of distinct strings in the pool.
    */
   public int getSize()
   {
      return pool.size();
   }

   /**
    * Returns the number of characters of all distinct strings together.
    */
   public long getTotalStringLength()
   {
      return totalLength;
   }

   /**
    * Estimates the memory the pool holds in bytes: a fixed overhead per string plus two bytes per character.
    */
   public long estimateMemoryConsumption()
   {
      // E.g. 10 strings of 50 characters together give 10 * 96 + 50 * 2 = 1060 bytes.
      return pool.size() * BYTES_PER_STRING + totalLength * 2L;
   }

   /**
    * Removes all strings.
    */
   public void clear()
   {
      pool.clear();
      totalLength = 0L;
   }
}
