/*
 * File handler that builds a ContactEditor in buildUserInterface and passes the read-only state,
 * settings, modified queries and file loading through to it. Calls that arrive before the UI
 * exists are skipped or answer false. A load failure is logged and rethrown as
 * FileHandlerNotSupportedException.
 */
package net.brirodor.plugins.filehandler.contacteditor;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileType;
import net.brirodor.util.Logger;

public final class ContactEditorHandler extends FileHandlerBase {
	
	private static final Logger LOG = Logger.getLogger(ContactEditorHandler.class);

	private ContactEditor editor;
	
	public ContactEditorHandler() {
		super(false);
	}
	
	@Override
	public boolean needsScrollPane() {
		return false;
	}
	
	// =============================================================================================
	
	@Override
	public void saveSettings() {
		super.saveSettings();
		if (editor != null)
			editor.saveSettings(getDialogSettings());
	}
	
	@Override
	public final boolean isModified() {
		// False while the editor has not been built yet.
		return (editor != null) && editor.isModified();
	}
	
	// =============================================================================================
	
	@Override
	protected void notifyReadOnlyChanged() {
		if (editor != null)
			editor.setEditable(!isReadOnly());
	}

	@Override
	protected Component buildUserInterface() {
		editor = new ContactEditor();
		// The editor's editable flag is the inverse of read-only, set before its layout settings
		// are loaded.
		editor.setEditable(!isReadOnly());
		editor.loadSettings(getDialogSettings());
		return editor;
	}

	@Override
	protected void setFileIntoControls(final File current, final FileType type) 
			throws FileHandlerNotSupportedException {
		try {
			editor.setFile(current);
		} catch (final IOException e) {
			LOG.warn("error loading file into controls: " + e, e);
			// The IOException is kept as the cause, so callers see why loading failed.
			throw new FileHandlerNotSupportedException(e);
		}
	}

}
