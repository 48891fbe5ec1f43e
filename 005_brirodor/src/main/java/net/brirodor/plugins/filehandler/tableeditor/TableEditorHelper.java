/*
 * Connects a TableEditor to FileEditorHelperBase: saving goes to editor.saveTo, and loading goes
 * to editor.setFile with true, whereas TableEditorHandler passes false.
 */
package net.brirodor.plugins.filehandler.tableeditor;

import java.io.File;
import java.io.IOException;

import net.brirodor.gui.widget.FileEditorHelperBase;

public final class TableEditorHelper extends FileEditorHelperBase {

	private final TableEditor editor;
	
	public TableEditorHelper(final TableEditor editor) {
		super(editor);
		this.editor = editor;
	}

	protected final void doSaveTo(File newFile) throws IOException {
		editor.saveTo(newFile);
	}

	protected final void doLoadFrom(File newFile) throws IOException {
		editor.setFile(newFile, true);
	}

}
