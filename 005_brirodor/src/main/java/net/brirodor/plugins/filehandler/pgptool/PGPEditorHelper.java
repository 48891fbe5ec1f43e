/*
 * Writes the editor's text to disk and reloads files for the editor's save and reload actions. It
 * also blocks saving while text that was decrypted has not been encrypted again. Two counters
 * track this: each decode increments one, and each encode while blocked increments the other. A
 * successful save or load resets both.
 */
package net.brirodor.plugins.filehandler.pgptool;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import net.brirodor.gui.widget.FileEditorHelperBase;
import net.brirodor.util.Logger;

public final class PGPEditorHelper extends FileEditorHelperBase
{
    private static final Logger LOG = Logger.getLogger(PGPEditorHelper.class);

    private final PGPEditor editor;
    /**
     * Saving is allowed while decryptedCount is at least loadedEncryptedCount. Example: two
     * decodes give 2 against 0, and two encodes are needed to reach 2 against 2.
     */
    private int loadedEncryptedCount;
    private int decryptedCount;

    public PGPEditorHelper(final PGPEditor aEditor)
    {
        super(aEditor);
        this.editor = aEditor;
    }

    public final boolean isSaveAllowed()
    {
        return this.decryptedCount >= this.loadedEncryptedCount;
    }

    final void noteEncryptedLoad()
    {
        this.loadedEncryptedCount++;
    }

    final void noteDecryption()
    {
        this.decryptedCount++;
    }

    /**
     * Called after the text was decrypted: it holds decrypted content, so saving is blocked until it
     * is encrypted again.
     */
    final void refreshAfterDecode()
    {
        noteEncryptedLoad();
    }

    /**
     * Called after the text was encrypted: lifts the block of one decryption, if one is pending.
     */
    final void refreshAfterEncode()
    {
        if (!isSaveAllowed())
        {
            noteDecryption();
        }
    }

    @Override
    protected final void doSaveTo(final File aFile) throws IOException
    {
        if (!isSaveAllowed())
        {
            LOG.warn("preventing saving of unencrypted data because it was loaded in encrypted state");
            return;
        }
        FileWriter dstWriter = new FileWriter(aFile);
        try
        {
            this.editor.getTextArea().write(new BufferedWriter(dstWriter));
        }
        finally
        {
            if (dstWriter != null)
            {
                dstWriter.close();
            }
        }
        this.editor.setModified(false);
        this.loadedEncryptedCount = 0;
        this.decryptedCount = 0;
        this.editor.updateControlState();
    }

    @Override
    protected final void doLoadFrom(final File aFile) throws IOException
    {
        // setFile runs first, then the counters are reset, so a freshly loaded file starts out
        // unblocked.
        this.editor.setFile(aFile);
        this.loadedEncryptedCount = 0;
        this.decryptedCount = 0;
        this.editor.updateControlState();
    }
}
