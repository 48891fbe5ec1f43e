/*
 * Connects the keyring viewer to the file-handler framework. buildUserInterface creates the viewer
 * with the dependency flag and dialog settings and loads its date format, and the other methods
 * pass focus, settings saving and file loading to it. setFileIntoControls uses the viewer without
 * a null check, so buildUserInterface must run before it.
 */
package net.brirodor.plugins.filehandler.pgptool;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileType;
import net.brirodor.util.Logger;

public final class PGPKeyRingViewerHandler extends FileHandlerBase
{
   private static final Logger LOG = Logger.getLogger(PGPKeyRingViewerHandler.class);

   private PGPKeyRingViewer viewer;

   public PGPKeyRingViewerHandler()
   {
      super(true);
   }
   
   public boolean needsScrollPane()
   {
      return false;
   }

   protected Component buildUserInterface()
   {
      viewer = new PGPKeyRingViewer(areAllDependenciesAvailable(), getDialogSettings());
      viewer.loadSettings(getVariables());
      return viewer;
   }

   public Component getInitialFocusComponent()
   {
      return (viewer == null) ? null : viewer.getInitialFocusComponent();
   }
   
   @Override
   public void saveSettings()
   {
      super.saveSettings();

      if(viewer != null) {
         viewer.saveSettings(getDialogSettings());
      }
   }

   protected void setFileIntoControls(File file, FileType fileType) throws FileHandlerNotSupportedException
   {
      try
      {
         viewer.setFile(file);
      }
      catch(IOException e)
      {
         LOG.warn("error loading file into controls: " + e, e);
         // Wraps the load failure so the framework treats the file as unsupported.
         throw new FileHandlerNotSupportedException(e);
      }
   }
}
