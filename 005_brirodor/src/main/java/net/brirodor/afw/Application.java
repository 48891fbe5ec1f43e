package net.brirodor.afw;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import net.brirodor.util.Logger;
import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.ReplacementMapperConfig;
import net.brirodor.util.ReplacementMapperConfigXmlHelper;

/**
 * The running application: one instance, with the user's variables, which are read from the
 * settings folder (${user.home}/.brirodor) at start and written there by {@link #saveSettings()}.
 */
public class Application
{
   /**
    * Set by the constructor, so the most recently created instance is the one returned.
    */
   private static Application sInstance;

   private final Properties mStoredVariables = new Properties();

   private final ReplacementMapper mVariables;

   private final ReplacementMapperConfig mVariableConfig = new ReplacementMapperConfig();

   /**
    * Reads the stored variables and makes this the application instance.
    */
   protected Application()
   {
      // every variable that is set is also kept for saving
      mVariables = new ReplacementMapper()
      {
         @Override
         public void setVariable(String pName, String pValue)
         {
            // The mapper is updated before the copy kept for saving, so the two agree once this
            // returns.
            super.setVariable(pName, pValue);
            // Properties cannot hold null values, so setting a variable to null removes it from
            // what is saved.
            if (pValue == null)
            {
               mStoredVariables.remove(pName);
            }
            else
            {
               mStoredVariables.setProperty(pName, pValue);
            }
         }
      };
      // System properties back the variables, but only names set through setVariable reach
      // mStoredVariables and the saved file.
      mVariables.setBackWithSystemProperties(true);
      ReplacementMapperConfigXmlHelper.updateMapper(mVariables);
      // Set only after the variables are set up, so getAppInstance never returns an instance
      // without its variables.
      sInstance = this;
   }

   /**
    * Returns the application instance (null before one is created).
    */
   public static Application getAppInstance()
   {
      return sInstance;
   }

   /**
    * Returns a file in the user's settings folder ${user.home}/.brirodor.
    */
   protected static File getSettingsFile(String pName)
   {
      return new File(new File(System.getProperty("user.home"), ".brirodor"), pName);
   }

   /**
    * Returns the application's variables.
    */
   public ReplacementMapper getVariableReplacer()
   {
      return mVariables;
   }

   /**
    * Returns the configuration that goes with the variables.
    */
   public ReplacementMapperConfig getVariableConfig()
   {
      return mVariableConfig;
   }

   /**
    * Writes the variables to the settings folder; an error is logged.
    */
   public void saveSettings()
   {
      final File file = getSettingsFile("variables.properties");
      // If the folder cannot be created, FileOutputStream throws and the error is logged below.
      file.getParentFile().mkdirs();
      try (OutputStream out = new FileOutputStream(file))
      {
         mStoredVariables.store(out, "variables");
      }
      catch (IOException e)
      {
         Logger.getLogger(Application.class).warn("cannot write variables " + file, e);
      }
   }
}
