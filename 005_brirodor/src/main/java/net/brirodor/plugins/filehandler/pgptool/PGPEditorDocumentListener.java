/*
 * Marks the editor modified on document changes, which refreshes its controls on the first edit.
 */
package net.brirodor.plugins.filehandler.pgptool;

import net.brirodor.gui.widget.DocumentModifiedAdapter;

class PGPEditorDocumentListener extends DocumentModifiedAdapter
{
    final PGPEditor mEditor;

    PGPEditorDocumentListener(final PGPEditor aEditor)
    {
        super();
        this.mEditor = aEditor;
    }

    public void modifiedUpdate()
    {
        this.mEditor.setModified(true);
    }
}
