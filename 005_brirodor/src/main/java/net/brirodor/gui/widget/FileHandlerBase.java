package net.brirodor.gui.widget;

import java.awt.Component;
import java.io.File;

import javax.swing.JScrollPane;

import net.brirodor.afw.Application;
import net.brirodor.gui.GuiApplication;
import net.brirodor.util.ReplacementMapper;

/**
 * Base of a view or editor that shows one file. The start builds the user interface once
 * ({@link #getComponent()}), then loads the file ({@link #open(File, FileType)}); on closing it calls
 * {@link #saveSettings()} and {@link #close()}.
 */
public abstract class FileHandlerBase
{
   private boolean mReadOnly;

   /**
    * This is null until the first getComponent call; after that it is the scroll pane when the UI
    * is wrapped.
    */
   private Component mComponent;

   /**
    * Creates the handler; viewers pass true so they start read-only.
    */
   protected FileHandlerBase(boolean pViewOnly)
   {
      mReadOnly = pViewOnly;
   }

   /**
    * Builds the component that shows the file; called once, before the file is set.
    */
   protected abstract Component buildUserInterface();

   /**
    * Loads the file into the built user interface.
    */
   protected abstract void setFileIntoControls(File pFile, FileType pType)
      throws FileHandlerNotSupportedException, FileHandlerOpenAbortedException;

   /**
    * Returns the handler's component, building it on the first call (in a scroll pane if wanted).
    */
   public final Component getComponent()
   {
      // The UI is built once. needsScrollPane is asked only on that first call, and later calls
      // return the same object.
      if (mComponent == null)
      {
         final Component ui = buildUserInterface();
         // When the UI is wrapped, the stored component is the scroll pane and not the built UI.
         mComponent = needsScrollPane() ? new JScrollPane(ui) : ui;
      }
      return mComponent;
   }

   /**
    * Builds the user interface if needed and loads the file into it.
    */
   public final void open(File pFile, FileType pType)
      throws FileHandlerNotSupportedException, FileHandlerOpenAbortedException
   {
      // This guarantees that the controls exist before the file is put into them.
      getComponent();
      setFileIntoControls(pFile, pType);
   }

   /**
    * Tells whether the built component must be wrapped in a scroll pane.
    */
   public boolean needsScrollPane()
   {
      return true;
   }

   /**
    * Tells whether the shown file has unsaved changes.
    */
   public boolean isModified()
   {
      return false;
   }

   /**
    * Tells whether the file may only be viewed.
    */
   public boolean isReadOnly()
   {
      return mReadOnly;
   }

   /**
    * Changes the read-only state; a change is passed on through {@link #notifyReadOnlyChanged()}.
    */
   public final void setReadOnly(boolean pReadOnly)
   {
      // Setting the same value does nothing, so notifyReadOnlyChanged runs only on a real change.
      // The constructor sets the value without notifying.
      if (pReadOnly != mReadOnly)
      {
         mReadOnly = pReadOnly;
         notifyReadOnlyChanged();
      }
   }

   /**
    * Called after the read-only state changed; may come before the user interface exists.
    */
   protected void notifyReadOnlyChanged()
   {
   }

   /**
    * Returns the component that gets the focus when the file is shown (null: none).
    */
   public Component getInitialFocusComponent()
   {
      // By default this is the outer component (the scroll pane when wrapped), or null before the
      // UI is built.
      return mComponent;
   }

   /**
    * Stores the handler's settings; subclasses call this first and then store their own.
    */
   public void saveSettings()
   {
   }

   /**
    * Releases what the handler holds; called last.
    */
   public void close()
   {
   }

   /**
    * Returns the application's dialog settings.
    */
   protected DialogPropertyRegistry getDialogSettings()
   {
      return GuiApplication.getGuiInstance().getDialogProperties();
   }

   /**
    * Returns the application's variables.
    */
   protected ReplacementMapper getVariables()
   {
      return Application.getAppInstance().getVariableReplacer();
   }

   /**
    * Tells whether the OpenPGP implementation (Bouncy Castle) can be loaded.
    */
   protected boolean areAllDependenciesAvailable()
   {
      try
      {
         // Class.forName also initializes the class. LinkageError covers a library that is present
         // but broken or incompatible.
         Class.forName("org.bouncycastle.openpgp.PGPPublicKeyRing");
         return true;
      }
      catch (ClassNotFoundException | LinkageError e)
      {
         return false;
      }
   }
}
