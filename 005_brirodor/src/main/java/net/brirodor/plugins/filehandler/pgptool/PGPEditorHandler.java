/*
 * Adapts PGPEditor to the file handler framework. buildUserInterface creates the editor, and the
 * other methods forward loading, closing, settings and read-only changes to it. Until the UI is
 * built, the editor is null, and every method except setFileIntoControls guards against that.
 */
package net.brirodor.plugins.filehandler.pgptool;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileType;
import net.brirodor.util.Logger;

/**
 * File handler showing files in a PGP editor.
 *
 */

public final class PGPEditorHandler extends FileHandlerBase
{
    private static final Logger LOG = Logger.getLogger(PGPEditorHandler.class);

    private PGPEditor editor;

    public PGPEditorHandler()
    {
        super(false);
    }

    @Override
    public boolean needsScrollPane()
    {
        // The editor already embeds its own scroll pane with line numbers.
        return false;
    }

    public final boolean isModified()
    {
        // Reports unmodified when no editor exists yet.
        return this.editor != null ? this.editor.isModified() : false;
    }

    @Override
    public void close()
    {
        super.close();
        if (this.editor != null)
        {
            this.editor.close();
        }
    }

    @Override
    public void saveSettings()
    {
        super.saveSettings();
        if (this.editor != null)
        {
            this.editor.saveSettings(getDialogSettings());
        }
    }

    @Override
    protected void notifyReadOnlyChanged()
    {
        if (this.editor != null)
        {
            this.editor.setEditable(!isReadOnly());
        }
    }

    @Override
    protected Component buildUserInterface()
    {
        this.editor = new PGPEditor(getDialogSettings(), areAllDependenciesAvailable());
        // Applies the handler's read-only state at creation; later changes arrive through
        // notifyReadOnlyChanged.
        this.editor.setEditable(!isReadOnly());
        return this.editor;
    }

    @Override
    protected void setFileIntoControls(final File aFile, final FileType aFileType) throws FileHandlerNotSupportedException
    {
        try
        {
            // Assumes buildUserInterface has already run, since the editor is not null-checked
            // here.
            this.editor.setFile(aFile);
        }
        catch (final IOException e)
        {
            LOG.warn("error loading file into controls: " + e, e);
            // Load failures are logged and rethrown as FileHandlerNotSupportedException, with the
            // original IOException kept as the cause.
            throw new FileHandlerNotSupportedException(e);
        }
    }
}
