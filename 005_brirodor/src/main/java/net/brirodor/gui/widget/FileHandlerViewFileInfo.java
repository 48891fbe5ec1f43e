package net.brirodor.gui.widget;

/**
 * Information about the file handlers shown to the user.
 */
public final class FileHandlerViewFileInfo
{
   private FileHandlerViewFileInfo()
   {
   }

   /**
    * Returns the type used for files (and entries) of unknown kind; its icon is the default icon.
    */
   public static FileType getDefaultHandlerType()
   {
      // Every call returns a new instance; the empty extension marks the unknown type.
      return new FileType("");
   }
}
