/*
 * Adapts a JavaByteCodeEditor to FileEditorHelperBase: saving and loading a File go straight to
 * the editor's saveFile and loadFile, and any IOException passes to the caller.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import java.io.File;
import java.io.IOException;

import net.brirodor.gui.widget.FileEditorHelperBase;

public final class JavaByteCodeEditorHelper extends
                                          FileEditorHelperBase
{
	private final JavaByteCodeEditor	editor;

	public JavaByteCodeEditorHelper( final JavaByteCodeEditor editor )
	{
		super( editor );
		this.editor = editor;
	}

	protected final void doSaveTo( final File file ) throws IOException
	{
		editor.saveFile( file );
	}

	protected final void doLoadFrom(
		final File file ) throws IOException
	{
		editor.loadFile( file );
	}

}
