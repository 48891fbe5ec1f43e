/*
 * Connects a JceKeyStoreEditor to the file-handler framework. buildUserInterface creates the
 * editor, and afterwards the read-only state, modified flag, focus, settings, file loading and
 * closing are all passed on to it. Each forwarding method checks for a null editor, except
 * setFileIntoControls, so it needs the interface built first.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileHandlerOpenAbortedException;
import net.brirodor.gui.widget.FileType;
import net.brirodor.util.Logger;

public final class JceKeyStoreEditorHandler extends FileHandlerBase {
	
	private static final Logger logger = Logger.getLogger(JceKeyStoreEditorHandler.class);
	
	//  implementation
	private JceKeyStoreEditor editor;
	
	public boolean needsScrollPane() {
		return false; // editor scrolls itself
	}

	public final boolean isModified() {
		return (editor != null) && editor.isModified();
	}

	/**
	 *  creates a new JceKeyStoreEditorHandler
	 */
	public JceKeyStoreEditorHandler() {
		super(false);
	}
	
	protected void notifyReadOnlyChanged() {
		if (editor != null)
		    editor.setEditable(!isReadOnly());
	}

	protected Component buildUserInterface() {
	    // The editor exists only from here on, which is why the other methods check for null.
	    editor = new JceKeyStoreEditor(getDialogSettings());
	    
	    editor.loadSettings(getVariables());
	    // Sets the starting editable state; notifyReadOnlyChanged keeps it in step later.
	    editor.setEditable(!isReadOnly());
	    
		return editor;
	}
	
	public Component getInitialFocusComponent() {
		return (editor == null) ? null : editor.getInitialFocusComponent();
	}

	@Override
	public void saveSettings() {
		super.saveSettings();

		if (editor != null)
			editor.saveSettings(getDialogSettings());
	}

	protected void setFileIntoControls(File file, FileType type)
			throws FileHandlerNotSupportedException, FileHandlerOpenAbortedException {
		try {
			editor.setFile(file);
		} catch (IOException e) {
			logger.warn("error loading file into controls: " + e, e);
			throw new FileHandlerNotSupportedException(e);
		}
	}
	
	public void close() {
		if (editor != null) editor.close();
	}
}
