package net.brirodor.gui.widget;

import java.awt.event.ActionEvent;
import java.io.File;

import net.brirodor.gui.DesktopAction;

/**
 * Saves the editor's contents to its file; an I/O error is shown, a declined save ends silently.
 */
public class FileEditorActionSave extends DesktopAction
{
   private static final long serialVersionUID = 1L;

   private final FileEditorHelperBase mHelper;

   /**
    * Creates the action for the editor of the given helper.
    */
   public FileEditorActionSave(FileEditorHelperBase pHelper)
   {
      super(false);
      mHelper = pHelper;
   }

   /**
    * Writes the file and notes the time of the saved version.
    */
   @Override
   protected void performAction(ActionEvent pEvent) throws Exception
   {
      final File file = mHelper.getState().getFile();
      try
      {
         mHelper.doSaveTo(file);
      }
      catch (FileEditorSaveAbortException e)
      {
         // A declined save leaves the version time unchanged. An IOException is not caught here
         // and leaves performAction.
         return;
      }
      // The time is read after writing, so it is that of the saved file; File.lastModified gives 0
      // if the file is missing.
      mHelper.getWriteableState().setTimeOfLoadedVersion(file.lastModified());
   }
}
