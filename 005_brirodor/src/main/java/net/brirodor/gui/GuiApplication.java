package net.brirodor.gui;

import java.io.IOException;

import net.brirodor.afw.Application;
import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.util.Logger;

/**
 * Application with a user interface: adds the dialog settings, read at start and written by
 * {@link #saveSettings()}.
 */
public class GuiApplication extends Application
{
   /**
    * Initialized only after the Application constructor returns, so it is still null while that
    * constructor runs.
    */
   private final DialogPropertyRegistry mDialogProperties =
      new DialogPropertyRegistry(getSettingsFile("dialogs.properties"));

   /**
    * Reads the stored settings and makes this the application instance.
    */
   protected GuiApplication()
   {
      super();
   }

   /**
    * Returns the application instance.
    */
   public static GuiApplication getGuiInstance()
   {
      // Throws ClassCastException if the application instance is not a GuiApplication.
      return (GuiApplication) getAppInstance();
   }

   /**
    * Returns the dialog settings.
    */
   public DialogPropertyRegistry getDialogProperties()
   {
      return mDialogProperties;
   }

   /**
    * Writes the variables and the dialog settings; an error is logged.
    */
   @Override
   public void saveSettings()
   {
      // The variables are written first; a failure writing the dialog settings is only logged and
      // never reaches the caller.
      super.saveSettings();
      try
      {
         mDialogProperties.save();
      }
      catch (IOException e)
      {
         Logger.getLogger(GuiApplication.class).warn("cannot write dialog settings", e);
      }
   }
}
