/*
 * File handler that hosts a TableEditor. buildUserInterface creates the editor from the dialog
 * settings and applies the read-only flag. Later read-only changes, settings saves and file loads
 * are passed on to that editor, and isModified reports false until it exists. An IOException
 * during loading is logged and rethrown as FileHandlerNotSupportedException.
 */
package net.brirodor.plugins.filehandler.tableeditor;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileType;
import net.brirodor.util.Logger;

public final class TableEditorHandler extends FileHandlerBase {
	private static final Logger logger = Logger.getLogger(TableEditorHandler.class);
	
	private TableEditor editor;

	public TableEditorHandler() {
		super(false);
    }
	

	@Override
	public boolean needsScrollPane() {
		return false;
	}
	
	
	public final boolean isModified() {
		return editor != null && editor.isModified();
	}
	
	
	protected void notifyReadOnlyChanged() {
		if(editor != null)
			editor.setEditable(!isReadOnly());
	}
	
	
	protected Component buildUserInterface() {
		editor = new TableEditor(getDialogSettings());
		editor.setEditable(!isReadOnly());
		return editor;
	}
	

	@Override
	public void saveSettings() {
		super.saveSettings();
		if(editor != null)
			editor.saveSettings(getDialogSettings());
	}
	

	protected void setFileIntoControls(File file, FileType fileType) throws FileHandlerNotSupportedException {
		try {
			// Unlike the other methods, this one does not check editor for null, so it needs
			// buildUserInterface to have run first.
			editor.setFile(file, false);
		} catch (IOException e) {
			logger.warn("error loading file into controls: " + e, e);
			throw new FileHandlerNotSupportedException(e);
		}
	}
}
