/*
 * Connects an AsnXmlEditor to the file-handler framework. buildUserInterface creates the editor
 * and sets its editable state from the read-only flag. That must happen before
 * setFileIntoControls, which uses the editor without a null check. The close, settings, modified
 * and read-only callbacks each check for null, so they do nothing or report false until the editor
 * exists. A load failure is logged and passed on to the framework as a
 * FileHandlerNotSupportedException.
 */
package net.brirodor.plugins.filehandler.asnxmleditor;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileType;
import net.brirodor.util.Logger;

public final class AsnXmlEditorHandler extends FileHandlerBase {

    // Instance members

    private final static Logger log = Logger.getLogger(AsnXmlEditorHandler.class);

    private AsnXmlEditor editor;

    // Constructors and private helper methods

    public AsnXmlEditorHandler() {
        super(false);
    }

    // Configure component

    /* (non-Javadoc)
     * @see net.brirodor.gui.widget.FileHandlerBase#close()
     */
    @Override
    public void close() {
        super.close();
        // The editor is closed after the base class, and only if the UI was ever built.
        if (editor != null) editor.close();
    }

    /* (non-Javadoc)
     * @see net.brirodor.gui.widget.FileHandlerBase#saveSettings()
     */
    @Override
    public void saveSettings() {
        super.saveSettings();
        if (editor != null) editor.saveSettings(getDialogSettings());
    }

    // Interact with framework

    public boolean needsScrollPane() {
        return false;
    }

    public final boolean isModified() {
        // Reports unmodified while no editor exists.
        return (editor != null) && editor.isModified();
    }

    protected void notifyReadOnlyChanged() {
        if (editor != null) {
            editor.setEditable(!isReadOnly());
        }
    }

    // Create the editor component that makes up the UI
    protected Component buildUserInterface() {
        editor = new AsnXmlEditor(getDialogSettings());
        // The initial state is set here because notifyReadOnlyChanged does nothing before the
        // editor exists.
        editor.setEditable(!isReadOnly());
        return editor;
    }

    // Load the given file into the editor
    protected void setFileIntoControls(File file, FileType fileType) throws FileHandlerNotSupportedException {

        try {
            // Depends on buildUserInterface having run first, since editor is not null-checked
            // here.
            editor.setFile(file);
        }
        catch (IOException ex) {
            log.warn("error loading file into controls: " + ex, ex);
            // The IOException is kept as the cause so the framework sees why the file was
            // rejected.
            throw new FileHandlerNotSupportedException(ex);
        }
    }
}
