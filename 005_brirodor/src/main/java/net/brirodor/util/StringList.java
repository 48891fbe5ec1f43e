package net.brirodor.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * An ordered list of strings.
 */
public class StringList
{
   private final ArrayList<String> mEntries = new ArrayList<>();

   /**
    * Appends pEntry at the end.
    */
   public void appendEntry(String pEntry)
   {
      mEntries.add(pEntry);
   }

   /**
    * Returns the entry at pIndex.
    */
   public String getEntry(int pIndex)
   {
      return mEntries.get(pIndex);
   }

   /**
    * Returns the number of entries.
    */
   public int getSize()
   {
      return mEntries.size();
   }

   /**
    * Removes all entries.
    */
   public void clear()
   {
      mEntries.clear();
   }

   /**
    * Sorts the entries in place in their natural (String) order.
    */
   public void sortEntries()
   {
      // Natural String order compares char values, so upper case sorts before lower case. A null
      // entry makes the sort throw NullPointerException.
      Collections.sort(mEntries);
   }

   /**
    * Iterates over the entries in their order; the iterator cannot remove.
    */
   public Iterator<String> getEntries()
   {
      return new ReadOnlyIterator<String>(mEntries.iterator());
   }

   /**
    * Equal when the other list holds equal entries in the same order.
    */
   @Override
   public boolean equals(Object pOther)
   {
      // Order counts, so the same entries in another order are unequal until both lists are
      // sorted.
      return (pOther == this) || ((pOther instanceof StringList) && mEntries.equals(((StringList)pOther).mEntries));
   }

   @Override
   public int hashCode()
   {
      return mEntries.hashCode();
   }
}
