package net.brirodor.plugins.filehandler.asnxmleditor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.brirodor.gui.widget.FileEditorHelperBase;
import net.brirodor.gui.widget.FileEditorSaveAbortException;

/**
 * This class helps with loading and saving the file using the editor.
 */
public final class AsnXmlEditorHelper extends FileEditorHelperBase {

    // Instance members

    private final AsnXmlEditor editor;

    // Constructors and private helper methods

    /**
     * Create the helper for the supplied editor.
     * @param editor the editor whose contents are loaded and saved
     */
    public AsnXmlEditorHelper(AsnXmlEditor editor) {
        super(editor);
        this.editor = editor;
    }

    /**
     * Save the contents of the editor to the supplied file.
     */
    protected final void doSaveTo(File file) throws IOException, FileEditorSaveAbortException {
        // let the editor write its contents into a buffer first
        ByteArrayOutputStream contentStream = new ByteArrayOutputStream();
        // Encoding into memory first means a failure in saveTo throws before the target file is
        // opened, so the existing file is not truncated.
        editor.saveTo(contentStream);

        // write the encoded file to given file
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // The file is opened only after encoding succeeded; a write failure throws before
            // notifySaved, so the editor stays marked as modified.
            stream.write(contentStream.toByteArray());
        }

        // the file is saved now, tell the editor it isn't modified any more
        editor.notifySaved();
    }

    /**
     * Load the contents of the specified file into the editor.
    */
    protected final void doLoadFrom(File file) throws IOException {
        // Loading goes through the editor itself, the same call the file handler uses.
        editor.setFile(file);
    }
}
