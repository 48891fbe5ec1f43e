package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileHandlerOpenAbortedException;
import net.brirodor.gui.widget.FileType;
import net.brirodor.util.Logger;

/**
 * This class makes a {@link JceKeyStoreViewer} available for use as a "file:handler".
 *
 * @see JceKeyStoreViewer
 */
public final class JceKeyStoreViewerHandler extends FileHandlerBase
{

	/** The logger for this class. **/
	private static final Logger logger = Logger.getLogger(JceKeyStoreViewerHandler.class);

	/** The viewer component. **/
	private JceKeyStoreViewer viewer;

	/**
	 * The only constructor.
	 */
	public JceKeyStoreViewerHandler() {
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
	 * This will instantiate a {@link JceKeyStoreViewer} and return that.
	 */
	@Override
	protected Component buildUserInterface() {
		// The viewer exists only after this runs; other methods check it for null or assume the UI
		// was built first.
		viewer = new JceKeyStoreViewer(getDialogSettings());
		// Settings are loaded right after construction so the viewer starts with the previously
		// saved state.
		viewer.loadSettings(getVariables());
		return viewer;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This will return the appropriate JceKeyStoreViewer component.
	 */
	@Override
	public Component getInitialFocusComponent() {
		// Before the user interface is built, there is no viewer and so no focus target; null is
		// returned.
		return viewer == null ? null : viewer.getInitialFocusComponent();
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This will save its parent class's settings and then the JceKeyStoreViewer's settings.
	 */
	@Override
	public void saveSettings()
	{
		// Parent settings are saved first. The viewer's settings are saved only if the user
		// interface was ever built.
		super.saveSettings();
		if (viewer != null) {
			viewer.saveSettings(getDialogSettings());
		}
	}

	/**
	 * Load a file.
	 *
	 * @param file the file to load.
	 * @param type the interpreted file type.
	 * @throws FileHandlerNotSupportedException if the specified file cannot be handled.
	 * @throws FileHandlerOpenAbortedException never.
	 */
	@Override
	protected void setFileIntoControls(File file, FileType type)
			throws FileHandlerNotSupportedException, FileHandlerOpenAbortedException
	{
		try {
			// This relies on buildUserInterface having run; otherwise viewer is null and this line
			// throws NullPointerException.
			viewer.setFile(file);
		}
		catch(IOException e) {
			// Read failures are logged with their stack trace, then reported as unsupported rather
			// than as an I/O error.
			logger.warn("error loading file into controls: " + e, e);
			throw new FileHandlerNotSupportedException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This will close the viewer if one was built.
	 */
	@Override
	public void close()
	{
		// The viewer is closed only if it was built.
		if (viewer != null) {
			viewer.close();
		}
	}
}
