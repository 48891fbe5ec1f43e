/*
 * File handler that shows certificate files in a JceCertViewer. buildUserInterface creates the
 * viewer and must run before setFileIntoControls, which loads the chosen file into it. Load
 * failures are logged and reported as the file being unsupported.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileType;
import net.brirodor.util.Logger;

public final class JceCertViewerHandler extends FileHandlerBase
{
  private static final Logger log =
    Logger.getLogger(JceCertViewerHandler.class);

  private JceCertViewer certViewer;

  public JceCertViewerHandler() { super(true); }

  @Override
  public boolean needsScrollPane() { return false; }

  @Override
  protected Component buildUserInterface()
  {
    // This field is the only link to the viewer that setFileIntoControls later fills.
    certViewer = new JceCertViewer();
    certViewer.loadSettings(getVariables());
    return certViewer;
  }

  @Override
  protected void setFileIntoControls(File certFile, FileType fileType)
    throws FileHandlerNotSupportedException
  {
    try {
      certViewer.setFile(certFile);
    } catch (IOException e) {
      log.warn("error loading file into controls: " + e, e);
      throw new FileHandlerNotSupportedException(e);
    }
  }
}
