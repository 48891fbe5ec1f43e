package net.brirodor.util;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Builds ReplacementMapper objects from the user's stored variables, the properties file
 * ".brirodor/variables.properties" in the home folder that the application writes.
 */
public final class ReplacementMapperConfigXmlHelper
{
   private static final Logger LOG = Logger.getLogger(ReplacementMapperConfigXmlHelper.class);

   private ReplacementMapperConfigXmlHelper()
   {
   }

   /**
    * Returns a new mapper with the default settings and no variables; updateMapper adds the
    * configured ones.
    */
   public static ReplacementMapper setupMapper()
   {
      return new ReplacementMapper();
   }

   /**
    * Sets every stored variable of the user into pMapper. A missing file adds
    * nothing; an unreadable one is logged and skipped.
    */
   public static void updateMapper(ReplacementMapper pMapper)
   {
      File lFile = new File(new File(System.getProperty("user.home"), ".brirodor"), "variables.properties");

      // A missing path or a directory is skipped silently, with nothing logged.
      if (lFile.isFile())
      {
         Properties lVariables;

         try
         {
            lVariables = PropertyFile.loadProperties(lFile);
         }
         catch (IOException e)
         {
            LOG.warn("cannot read variables from " + lFile, e);
            // A failed read sets no variable at all, so the mapper is never left partly filled
            // from the file.
            return;
         }
         // stringPropertyNames skips non-String entries; a stored name overwrites a variable
         // already set in pMapper.
         for (String lName : lVariables.stringPropertyNames())
            pMapper.setVariable(lName, lVariables.getProperty(lName));
      }
   }
}
