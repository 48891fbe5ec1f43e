package net.brirodor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * Loads and stores properties files (java.util.Properties format, ISO 8859-1).
 */
public final class PropertyFile
{
   private PropertyFile()
   {
   }

   /**
    * Loads the properties of pFile.
    */
   public static Properties loadProperties(File pFile) throws IOException
   {
      // The file stream is closed here even when loading fails; the stream overloads leave closing
      // to the caller.
      try (InputStream in = new FileInputStream(pFile))
      {
         return loadProperties(in, pFile.getName());
      }
   }

   /**
    * Loads properties from pIn, which stays open; pName (or null) names the source in error messages.
    *
    * @throws IOException if reading fails or the text is malformed
    */
   public static Properties loadProperties(InputStream pIn, String pName) throws IOException
   {
      final Properties result = new Properties();
      try
      {
         result.load(pIn);
      }
      catch (IllegalArgumentException e)
      {
         throw new IOException("malformed properties" + ((pName == null) ? "" : " in " + pName) + ": " + e.getMessage(), e);
      }
      return result;
   }

   /**
    * Writes pProperties to pOut, which stays open, with pComment at the top, in key order if pSorted;
    * pName (the target file name, or null) does not change the output.
    */
   public static void storeProperties(OutputStream pOut, String pName, Properties pProperties, String pComment, boolean pSorted)
         throws IOException
   {
      // Unsorted output goes straight from pProperties in its hash-table order; sorting works on a
      // copy, leaving pProperties untouched.
      final Properties target = pSorted ? new SortedProperties(pProperties) : pProperties;
      target.store(pOut, pComment);
   }

   /**
    * Properties that hand out their entries in key order, which Properties.store writes in.
    */
   private static final class SortedProperties extends Properties
   {
      private static final long serialVersionUID = 1L;

      SortedProperties(Properties pSource)
      {
         putAll(pSource);
      }

      @Override
      public Set<Map.Entry<Object, Object>> entrySet()
      {
         // A fresh sorted copy on every call; keys must be mutually comparable (String keys are),
         // else TreeMap throws ClassCastException.
         final TreeMap<Object, Object> sorted = new TreeMap<>();
         for (final Map.Entry<Object, Object> entry : super.entrySet())
         {
            sorted.put(entry.getKey(), entry.getValue());
         }
         return Collections.unmodifiableSet(sorted.entrySet());
      }
   }
}
