/*
 * Routes the base helper's load and save through the editor: saving calls saveTo, and loading
 * calls setFile.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.io.File;
import java.io.IOException;

import net.brirodor.gui.widget.FileEditorHelperBase;
import net.brirodor.gui.widget.FileHandlerOpenAbortedException;

/**
 *  helper class for JceKeyStore editors which loads and saves
 *  files through the editor.
 */
public final class JceKeyStoreEditorHelper extends FileEditorHelperBase {

	private final JceKeyStoreEditor editor;

	/**
	 *  constructor
	 */
	public JceKeyStoreEditorHelper(final JceKeyStoreEditor editor) {
		super(editor);
		
		this.editor = editor;
	}

	protected final void doSaveTo(final File file) throws IOException {
		editor.saveTo(file);
	}

	protected final void doLoadFrom(final File file) throws IOException {
		try {
			editor.setFile(file);
		} catch (FileHandlerOpenAbortedException e) {
			// ignore
			return;
		}
	}
}
