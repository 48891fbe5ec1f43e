/*
 * Connects the generic file-editor save and load steps to ContactEditor: doSaveTo writes through
 * saveTo, and doLoadFrom rereads through setFile.
 */
package net.brirodor.plugins.filehandler.contacteditor;

import java.io.File;
import java.io.IOException;

import net.brirodor.gui.widget.FileEditorHelperBase;

public final class ContactEditorHelper extends FileEditorHelperBase {
	
	private final ContactEditor editor;
	
	public ContactEditorHelper(final ContactEditor editor) {
		super(editor);
		this.editor = editor;
	}

	@Override
	protected final void doSaveTo(final File target) throws IOException {
		editor.saveTo(target);
	}

	@Override
	protected final void doLoadFrom(final File target) throws IOException {
		editor.setFile(target);
	}

}
