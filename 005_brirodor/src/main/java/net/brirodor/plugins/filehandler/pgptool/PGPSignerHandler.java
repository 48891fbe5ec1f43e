/*
 * Hosts a PGPSigner in the FileHandlerBase framework. buildUserInterface creates the signer and
 * sets its editable state from the handler's read-only flag, and notifyReadOnlyChanged keeps the
 * two in step afterwards. setFileIntoControls passes each file on and turns read errors into
 * FileHandlerNotSupportedException. isModified reports false until the signer exists, and closing
 * also clears any password cached in the signer's OpenPGP context.
 */
package net.brirodor.plugins.filehandler.pgptool;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileType;
import net.brirodor.util.Logger;

public final class PGPSignerHandler
	extends FileHandlerBase
{
	//-----------------------------------------------------------------------------

	private static final Logger logger = Logger.getLogger(PGPSignerHandler.class);

	//-----------------------------------------------------------------------------

	// null until buildUserInterface has been called
	private PGPSigner  signer;

	//-----------------------------------------------------------------------------

	public PGPSignerHandler() {

		super(false);
	}

	//----------------------------------------------------------------------------

	public final boolean isModified() {
		return signer != null && signer.isModified();
	}

	//----------------------------------------------------------------------------

	@Override
	public void close() {
		// The base close runs first, then any cached password is cleared; when there is no
		// context, there is nothing to clear.
		super.close();
		if(signer != null && signer.getContext() != null) {
			signer.getContext().clearCachedPassword();
		}
	}

 	//----------------------------------------------------------------------------

	@Override
	protected void notifyReadOnlyChanged() {
		// A read-only change that arrives before the interface exists is ignored, since
		// buildUserInterface applies the current flag when it creates the signer.
		if(signer != null)
			signer.setEditable(!isReadOnly());
	}

	//----------------------------------------------------------------------------

	@Override
	protected Component buildUserInterface() {

		signer = new PGPSigner(areAllDependenciesAvailable());
		signer.setEditable(!isReadOnly());

		return signer;
	}

	//----------------------------------------------------------------------------

	@Override
	protected void setFileIntoControls(final File file, final FileType type)
		throws FileHandlerNotSupportedException
	{
		try {
			// Relies on buildUserInterface having already created the signer.
			signer.setFile(file);
		}
		catch(IOException e) {
			logger.warn("error loading file into controls: " + e, e);
			throw new FileHandlerNotSupportedException(e);
		}
	}

	//----------------------------------------------------------------------------
}
