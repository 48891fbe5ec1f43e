package net.brirodor.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * An ordered list of strings.
 */
public class StringList
{
   private final ArrayList<String> entries = new ArrayList<>();

   /**
    * Appends pEntry at the end.
    */
   public void appendEntry(String pEntry)
   {
      entries.add(pEntry);
   }

   /**
    * Returns the entry at pIndex.
    */
   public String getEntry(int pIndex)
   {
      return entries.get(pIndex);
   }

   /**
    * Returns the number of entries.
    */
   public int getSize()
   {
      return entries.size();
   }

   /**
    * Removes all entries.
    */
   public void clear()
   {
      entries.clear();
   }

   /**
    * Sorts the entries in place in their natural (String) order.
    */
   public void sortEntries()
   {
      Collections.sort(entries);
   }

   /**
    * Iterates over the entries in their order; the iterator cannot remove.
    */
   public Iterator<String> getEntries()
   {
      return new ReadOnlyIterator<String>(entries.iterator());
   }

   /**
    * Equal when the other list holds equal entries in the same order.
    */
   @Override
   public boolean equals(Object pOther)
   {
      return (pOther == this) || ((pOther instanceof StringList) && entries.equals(((StringList)pOther).entries));
   }

   @Override
   public int hashCode()
   {
      return entries.hashCode();
   }
}
