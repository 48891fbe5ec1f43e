/*
 * Hosts a JavaByteCodeEditor as a file handler: buildUserInterface creates it, and the other
 * methods forward settings, read-only state, modified state and file loading to it.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileType;
import net.brirodor.util.Logger;

public final class JavaByteCodeEditorHandler extends FileHandlerBase
{

	private static final	Logger				log = Logger.getLogger( JavaByteCodeEditorHandler.class );
	/**
	 * Null until buildUserInterface runs. saveSettings, isModified and notifyReadOnlyChanged
	 * handle that case, but setFileIntoControls does not, so it must be called afterwards.
	 */
	private					JavaByteCodeEditor	editor;

	public JavaByteCodeEditorHandler()
	{
		super( false );
	}

	public boolean needsScrollPane()
	{
		return false;
	}
	
	@Override
	public void saveSettings()
	{
		super.saveSettings();
		if ( editor != null )
			editor.saveSettings( getDialogSettings() );
	}

	public final boolean isModified()
	{
		return editor != null && editor.isModified();
	}

	protected void notifyReadOnlyChanged()
	{
		if ( editor != null )
			editor.setEditable( !isReadOnly() );
	}

	protected Component buildUserInterface()
	{
		editor = new JavaByteCodeEditor();
		// The read-only state is applied on creation because notifyReadOnlyChanged does nothing
		// while editor is null.
		editor.setEditable( !isReadOnly() );
		editor.loadSettings( getDialogSettings() );

		return editor;
	}

	protected void setFileIntoControls( final File f, final FileType ft ) throws FileHandlerNotSupportedException
	{
		try
		{
			editor.loadFile( f );
		} catch ( IOException ioex )
		{
			log.warn( "error loading file into controls: " + ioex, ioex );
			// A load IOException is logged, then rethrown wrapped in a
			// FileHandlerNotSupportedException.
			throw new FileHandlerNotSupportedException( ioex );
		}
	}

}
