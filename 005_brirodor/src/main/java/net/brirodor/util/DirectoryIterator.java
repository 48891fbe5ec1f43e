package net.brirodor.util;

import java.io.File;
import java.util.Arrays;

/**
 * Runs an action on each file of a directory, in name order, optionally on subdirectories too.
 */
public class DirectoryIterator
{
   private boolean mbRecursive;
   private DirectoryIteratorAction mAction;

   /**
    * Creates a non-recursive iterator without action.
    */
   public DirectoryIterator()
   {
   }

   /**
    * Sets whether the files of subdirectories are visited as well.
    */
   public void setRecursive(boolean pbRecursive)
   {
      mbRecursive = pbRecursive;
   }

   /**
    * Sets the action performed on each file.
    */
   public void setAction(DirectoryIteratorAction pAction)
   {
      mAction = pAction;
   }

   /**
    * Performs the action on each file below pDirectory until the action returns false.
    * A directory that cannot be listed is skipped.
    */
   public void iterateOver(File pDirectory)
   {
      // An action must be set before this when any file is reached.
      iterate(pDirectory);
   }

   private boolean iterate(File pDirectory)
   {
      final File[] children = pDirectory.listFiles();
      // listFiles gives null for a non-directory or an unreadable one; it is treated as empty so
      // the walk goes on.
      if (children == null)
      {
         return true;
      }
      // File order, case-sensitive or not depending on the system, so the visiting order is
      // stable.
      Arrays.sort(children);
      for (File child : children)
      {
         if (child.isDirectory())
         {
            // A false from any depth stops the whole walk, not just that subdirectory.
            if (mbRecursive && !iterate(child))
            {
               return false;
            }
         }
         else if (!mAction.perform(child))
         {
            return false;
         }
      }
      return true;
   }
}
