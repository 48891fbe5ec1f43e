package net.brirodor.gui.widget;

import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;

/**
 * Save and reload plumbing of a file editor: keeps the editor's file state and does the actual
 * writing and reading for {@link FileEditorActionSave} and {@link FileEditorActionReload}.
 */
public abstract class FileEditorHelperBase
{
   /**
    * The state of the edited file as seen by the editor.
    */
   public interface State
   {
      /** Tells whether the editor allows changes. */
      boolean isEditable();

      /** Tells whether there are unsaved changes. */
      boolean isModified();

      /** Returns the edited file (null before one is loaded). */
      File getFile();
   }

   /**
    * The state with its setters, for the editor itself.
    */
   public interface WriteableState extends State
   {
      /** Sets whether the editor allows changes. */
      void setEditable(boolean pEditable);

      /** Sets whether there are unsaved changes. */
      void setModified(boolean pModified);

      /** Sets the edited file. */
      void setFile(File pFile);

      /** Takes the modification time of the file version that is loaded (or was saved last); nothing keeps it. */
      void setTimeOfLoadedVersion(long pTime);
   }

   private final JComponent mEditor;

   /**
    * getState and getWriteableState return this one object, so changes made through the setters
    * are seen at once through State.
    */
   private final WriteableState mState = new WriteableState()
   {
      // It starts not editable, not modified and with no file.
      private boolean mEditable;
      private boolean mModified;
      private File mFile;

      @Override
      public boolean isEditable()
      {
         return mEditable;
      }

      @Override
      public boolean isModified()
      {
         return mModified;
      }

      @Override
      public File getFile()
      {
         return mFile;
      }

      @Override
      public void setEditable(boolean pEditable)
      {
         mEditable = pEditable;
      }

      @Override
      public void setModified(boolean pModified)
      {
         mModified = pModified;
      }

      @Override
      public void setFile(File pFile)
      {
         mFile = pFile;
      }

      // The time is discarded; a subclass that needs it must keep it elsewhere.
      @Override
      public void setTimeOfLoadedVersion(long pTime)
      {
      }
   };

   /**
    * Creates the helper for an editor panel, which is also the parent of its dialogs.
    */
   protected FileEditorHelperBase(JComponent pEditor)
   {
      // The editor is also the parent of the confirmation dialogs of the actions.
      mEditor = pEditor;
   }

   /**
    * Writes the editor's contents to the file.
    */
   protected abstract void doSaveTo(File pFile) throws IOException, FileEditorSaveAbortException;

   /**
    * Reads the file into the editor.
    */
   protected abstract void doLoadFrom(File pFile) throws IOException;

   /**
    * Returns the file state (read only).
    */
   public State getState()
   {
      return mState;
   }

   /**
    * Returns the file state with its setters.
    */
   public WriteableState getWriteableState()
   {
      return mState;
   }

   /**
    * Returns the editor panel (parent of the actions' dialogs).
    */
   JComponent getEditor()
   {
      return mEditor;
   }
}
