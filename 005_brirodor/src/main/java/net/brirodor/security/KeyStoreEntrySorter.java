package net.brirodor.security;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

/**
 * Lists the entries of a key store: sort mode 1 orders them by alias (ignoring case), any other
 * mode keeps the order of the store.
 */
public class KeyStoreEntrySorter
{
   private final int mSortMode;

   /**
    * Creates a sorter for the given sort mode.
    */
   public KeyStoreEntrySorter(int pSortMode)
   {
      mSortMode = pSortMode;
   }

   /**
    * Returns the entries of pKeyStore, each with its position in the store's alias order, sorted.
    */
   public KeyStoreEntryInfo[] getSortedEntries(KeyStore pKeyStore) throws KeyStoreException
   {
      final List<KeyStoreEntryInfo> entries = new ArrayList<>();
      // Positions are counted in enumeration order before sorting, so each entry keeps its index
      // in the store after it is sorted by alias.
      int position = 0;
      for (Enumeration<String> aliases = pKeyStore.aliases(); aliases.hasMoreElements();)
      {
         entries.add(new KeyStoreEntryInfo(pKeyStore, aliases.nextElement(), position++));
      }
      if (mSortMode == 1)
      {
         // The sort is stable, so aliases that differ only in case keep their store order.
         Collections.sort(entries, Comparator.comparing(KeyStoreEntryInfo::getAlias, String.CASE_INSENSITIVE_ORDER));
      }
      return entries.toArray(new KeyStoreEntryInfo[0]);
   }
}
