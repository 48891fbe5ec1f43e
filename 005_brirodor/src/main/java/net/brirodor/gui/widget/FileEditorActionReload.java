package net.brirodor.gui.widget;

import java.awt.event.ActionEvent;

import net.brirodor.gui.DesktopAction;
import net.brirodor.util.lang.Message;

/**
 * Loads the editor's file again; unsaved changes are dropped only after the user confirms.
 */
public class FileEditorActionReload extends DesktopAction
{
   private static final long serialVersionUID = 1L;

   private final FileEditorHelperBase mHelper;

   /**
    * Creates the action for the editor of the given helper.
    */
   public FileEditorActionReload(FileEditorHelperBase pHelper)
   {
      super(false);
      mHelper = pHelper;
   }

   /**
    * Asks before dropping changes, then reads the file into the editor.
    */
   @Override
   protected void performAction(ActionEvent pEvent) throws Exception
   {
      final FileEditorHelperBase.State state = mHelper.getState();
      // An unmodified editor reloads without asking. Any answer other than Yes, including closing
      // the message box, cancels the reload.
      if (state.isModified()
         && MessageDialog.showConfirmationMessage(mHelper.getEditor(),
            new Message(FileEditorActionReload.class, "confirm.message").format(state.getFile().getName()),
            new Message(FileEditorActionReload.class, "confirm.title").format(), MessageDialog.BUTTONS_YES_NO, MessageDialog.KIND_WARNING) != MessageDialog.ANSWER_YES)
      {
         return;
      }
      // On success the unsaved changes are discarded.
      mHelper.doLoadFrom(state.getFile());
   }
}
