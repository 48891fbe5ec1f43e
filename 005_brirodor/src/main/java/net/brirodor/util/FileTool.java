package net.brirodor.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * File name helpers, listing and moving.
 */
public final class FileTool
{
   private FileTool()
   {
   }

   /**
    * Returns the file's name without the extension, that is, up to its last dot.
    */
   public static String getBaseName(File pFile)
   {
      return getBaseNameAndExtension(pFile)[0];
   }

   /**
    * Returns the file's extension (after its last dot, without the dot), or "" if it has none.
    */
   public static String getExtension(File pFile)
   {
      return getBaseNameAndExtension(pFile)[1];
   }

   /**
    * Returns the base name ([0]) and the extension ([1], "" if none) of the file's name, split at its last dot.
    */
   public static String[] getBaseNameAndExtension(File pFile)
   {
      final String name = pFile.getName();
      final int dot = name.lastIndexOf('.');
      // ".profile" splits into "" and "profile". "song." splits into "song" and "". A name without
      // a dot keeps the whole name as the base.
      return (dot < 0) ? new String[] { name, "" } : new String[] { name.substring(0, dot), name.substring(dot + 1) };
   }

   /**
    * Returns the first file in pDirectory that does not exist yet, named by pPattern with {0} = pBaseName,
    * {1} = index and {2} = pExtension. The index counts up from pFirstIndex; index 0 stands as "",
    * so "{0}-bak{1}.{2}" gives "song-bak.mp3", then "song-bak1.mp3", ...
    */
   public static File getInexistentFile(File pDirectory, String pBaseName, String pExtension, String pPattern, int pFirstIndex)
   {
      // The loop ends only when a name is free, so pPattern needs {1} for successive names to
      // differ. A pFirstIndex of 1 skips the variant without a number.
      for (int index = pFirstIndex; ; index++)
      {
         // {0} is replaced first, so a "{1}" or "{2}" inside pBaseName gets replaced as well.
         final String name = pPattern.replace("{0}", pBaseName)
               .replace("{1}", (index == 0) ? "" : String.valueOf(index))
               .replace("{2}", pExtension);
         final File file = new File(pDirectory, name);
         if (!file.exists())
         {
            return file;
         }
      }
   }

   /**
    * Returns the children of pDirectory, only its sub directories if pDirectoriesOnly; null if it
    * cannot be listed.
    */
   public static File[] listChildrenOf(File pDirectory, boolean pDirectoriesOnly)
   {
      // listFiles() returns null if pDirectory is not a directory or cannot be read.
      return pDirectoriesOnly ? pDirectory.listFiles(File::isDirectory) : pDirectory.listFiles();
   }

   /**
    * Returns pPath relative to pBase if it lies inside pBase. Outside pBase the result climbs up with
    * ".." if pAllowParentSteps, otherwise pPath is returned as is.
    */
   public static String makeRelative(String pPath, File pBase, boolean pAllowParentSteps)
   {
      // normalize() removes "." and ".." steps, so the startsWith test below compares real path
      // elements.
      final Path path = Path.of(pPath).toAbsolutePath().normalize();
      final Path base = pBase.toPath().toAbsolutePath().normalize();
      // Path.startsWith compares whole elements, so "/a/bc" does not lie inside "/a/b". Here pPath
      // is returned unnormalized.
      if (!pAllowParentSteps && !path.startsWith(base))
      {
         return pPath;
      }
      try
      {
         // If the path equals the base, the result is "". With pAllowParentSteps the result may
         // start with "..".
         return base.relativize(path).toString();
      }
      catch (IllegalArgumentException e)
      {
         // different roots
         return pPath;
      }
   }

   /**
    * Moves (renames) pSource to pTarget, which must not exist.
    */
   public static void move(File pSource, File pTarget) throws IOException
   {
      // Without options, Files.move throws FileAlreadyExistsException if pTarget exists.
      Files.move(pSource.toPath(), pTarget.toPath());
   }
}
