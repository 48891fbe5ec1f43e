package net.brirodor.util;

import java.util.Locale;

/**
 * Compression format of a file, known from its name's extension.
 */
public enum CompressedFileKind
{
   /** ".gz", ".gzip" */
   GZIP,
   /** ".bz2", ".bzip2" */
   BZIP2;

   /**
    * Returns the compression of a file with the given name, or null if the name shows none.
    */
   public static CompressedFileKind fromFileName(String pFileName)
   {
      // pFileName must not be null. Locale.ROOT keeps lowering independent of the default locale,
      // so "DATA.GZ" matches everywhere.
      final String name = pFileName.toLowerCase(Locale.ROOT);
      if (name.endsWith(".gz") || name.endsWith(".gzip"))
      {
         return GZIP;
      }
      if (name.endsWith(".bz2") || name.endsWith(".bzip2"))
      {
         return BZIP2;
      }
      return null;
   }
}
