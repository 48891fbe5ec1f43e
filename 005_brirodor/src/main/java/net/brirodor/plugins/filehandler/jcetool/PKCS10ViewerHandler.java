package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileType;
import net.brirodor.util.Logger;

/**
 * This class makes a {@link PKCS10Viewer} available for use as a "file:handler".
 *
 * @see PKCS10Viewer
 */
public final class PKCS10ViewerHandler extends FileHandlerBase
{

	/** The logger for this class. **/
	private static final Logger logger = Logger.getLogger(PKCS10ViewerHandler.class);

	/** The viewer component. **/
	private PKCS10Viewer viewer;

	/**
	 * The only constructor.
	 */
	public PKCS10ViewerHandler() {
		super(true);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Overridden to return {@code false}.
	 */
	@Override
	public boolean needsScrollPane() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This will instantiate a {@link PKCS10Viewer} and return that.
	 */
	@Override
	protected Component buildUserInterface() {
		// The viewer is created here only. setFileIntoControls assumes this has already run.
		viewer = new PKCS10Viewer();
		// Previously saved settings are applied before the panel is shown.
		viewer.loadSettings(getVariables());
		return viewer;
	}

	/**
	 * Load a PKCS#10 certificate request into the viewer.
	 * @param file the file to load.
	 * @param type the interpreted file type.
	 * @throws NullPointerException if {@code file} is {@code null}
	 * @throws FileHandlerNotSupportedException if {@code file} cannot be handled.
	 */
	@Override
	protected void setFileIntoControls(File file, FileType type)
			throws FileHandlerNotSupportedException
	{
		try {
			// This throws NullPointerException if the user interface was not built first, or if
			// file is null.
			viewer.setFile (file);
		}
		catch(IOException e) {
			// The failure is logged with its cause, then rethrown as unsupported so the caller can
			// reject the file.
			logger.warn("error loading file into controls: " + e, e);
			throw new FileHandlerNotSupportedException(e);
		}
	}


}
