/*
 * Adapts a PGPKeyViewer to the FileHandlerBase framework. buildUserInterface creates the viewer,
 * loads its settings from getVariables and returns it as the component. setFileIntoControls then
 * passes each chosen file to the viewer. The viewer field is the only state and stays null until
 * the interface is built, so getInitialFocusComponent checks for null, while setFileIntoControls
 * relies on the framework having built it first.
 */
package net.brirodor.plugins.filehandler.pgptool;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileType;
import net.brirodor.util.Logger;

public final class PGPKeyViewerHandler extends FileHandlerBase {

	//-----------------------------------------------------------------------------

	private static final Logger logger = Logger.getLogger(PGPKeyViewerHandler.class);

	//-----------------------------------------------------------------------------

	// null until buildUserInterface has been called
	private PGPKeyViewer  viewer;

	//-----------------------------------------------------------------------------

	public PGPKeyViewerHandler() {

		// Passes true to the base constructor, where PGPSignerHandler passes false.
		super(true);
	}

 //----------------------------------------------------------

 	@Override
	public boolean needsScrollPane() {
 		return false;
 	}

 	//----------------------------------------------------------

	@Override
	protected Component buildUserInterface() {
		// areAllDependenciesAvailable is handed to the viewer in the same way PGPSignerHandler
		// hands it to PGPSigner.
		viewer = new PGPKeyViewer(areAllDependenciesAvailable());
		viewer.loadSettings(getVariables());
		return viewer;
	}

	//----------------------------------------------------------

	@Override
	public Component getInitialFocusComponent() {
		// Returns null instead of failing when it is called before buildUserInterface has run.
		return (viewer == null) ? null : viewer.getInitialFocusComponent();
	}

	//----------------------------------------------------------

	@Override
	protected void setFileIntoControls(final File file, final FileType type)
		throws FileHandlerNotSupportedException
	{
		try {
			viewer.setFile(file);
		}
		catch(IOException e) {
			// The IOException is logged and then wrapped, so callers only ever see
			// FileHandlerNotSupportedException from this method.
			logger.warn("error loading file into controls: " + e, e);
			final FileHandlerNotSupportedException ex = new FileHandlerNotSupportedException(e);
			throw ex;
		}
	}
}
