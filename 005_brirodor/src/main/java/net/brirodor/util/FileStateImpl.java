package net.brirodor.util;

import java.io.File;

/**
 * Tracks whether a file changed since it was last read, by its last-modified time.
 */
public class FileStateImpl implements FileState
{
   private final File mFile;
   private long mnLastModified;

   /**
    * Creates the state of pFile as last read at time pnLastModified (0 = never read).
    */
   public FileStateImpl(File pFile, long pnLastModified)
   {
      mFile = pFile;
      mnLastModified = pnLastModified;
   }

   @Override
   public File getFile()
   {
      return mFile;
   }

   /**
    * Returns true if the file's last-modified time is the one recorded (a missing file has time 0).
    */
   public boolean isUpToDate()
   {
      // lastModified() gives 0 for a missing file, so a state created with 0 stays up to date
      // until the file appears.
      return mFile.lastModified() == mnLastModified;
   }

   /**
    * Records the file's current last-modified time as read.
    */
   public void markAsUpToDate()
   {
      // If the file is missing at this point, 0 is recorded.
      mnLastModified = mFile.lastModified();
   }
}
