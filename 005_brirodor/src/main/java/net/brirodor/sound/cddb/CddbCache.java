package net.brirodor.sound.cddb;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.StreamTool;

/**
 * This class implements access to the files in a locally cached CDDB database.
 * <p>
 * The cache directory contains one directory per category,
 * which in turn contains one file per disc-id.
 */

public final class CddbCache
{
   private final File directory;

   public CddbCache(String pDirectory)
   {
      directory = new File(ArgumentTool.nonEmptyString(pDirectory, "pDirectory"));

      ArgumentTool.assertTrue(directory.isDirectory(), pDirectory + " is not a directory");
   }

   /**
    * Try to load the cddb-entry, identified by <code>pCddbId</code>, from the cache.
    *
    * @param pCddbId  id of the entry to read
    * @return the entry from the cache
    * @throws CddbException  if the entry could not be found
    * @throws IOException    if reading the entry caused any other I/O-error
    */
   public CddbEntry getEntry(CddbId pCddbId) throws CddbException, IOException
   {
      // A missing cache directory is reported as "not found" rather than as an I/O error.
      if (directory.exists())
      {
         String[] categories = directory.list();
         if (categories != null)
         {
            // Categories are searched in directory-listing order and the first hit wins, so an id
            // stored under two categories can return either.
            for (int i = 0; i < categories.length; i++)
            {
               File catDirectory = new File(directory, categories[i]);
               File entry = new File(catDirectory, pCddbId.toString());
               if (entry.exists())
               {
                  // Entries are always read as UTF-8, matching what putEntry writes.
                  String entryContent = StreamTool.readIntoString(new FileInputStream(entry), "UTF-8");
                  return new CddbEntry(categories[i], entryContent);
               }
            }
         }
      }
      throw new CddbException("Entry not found: " + pCddbId);
   }

   /**
    * Try to save a cddb-entry to the cache.
    *
    * @param pEntry  the entry to save
    * @throws IOException  if writing the entry caused an I/O-error
    */
   public void putEntry(CddbEntry pEntry) throws IOException
   {
      File catDirectory = new File(directory, pEntry.getCategory());
      // Creates the category directory on first use; an existing entry file for the same disc id
      // is overwritten.
      catDirectory.mkdirs();

      // Mutates the caller's entry before it is formatted, so the stored text reflects the submit
      // preparation.
      pEntry.prepareForSubmit();    // TODO: maybe, retrieved entries should also be changed, at least the revision?
      File entry = new File(catDirectory, pEntry.getDiscId().toString());
      BufferedWriter writer = new BufferedWriter(
         new OutputStreamWriter(
            new BufferedOutputStream(
               new FileOutputStream(entry)), "UTF-8"));
      try
      {
         writer.write(pEntry.format());
      }
      finally
      {
         // Closing in finally releases the file even when format or write throws; a failed write
         // can leave a truncated entry.
         writer.close();
      }
   }

   public String toString()
   {
      return "CDDB cache: " + directory;
   }

}
