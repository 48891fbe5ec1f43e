/*
 * Pastes ASN.1 data from the system clipboard. Text content is tried first, then binary. The
 * format is detected from the bytes, the editor parses them, and the editor's result replaces the
 * whole edit buffer. When the clipboard has no usable content or no recognised format, a warning
 * is logged, buf is left unchanged and false is returned.
 */
package net.brirodor.plugins.filehandler.asnxmleditor;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;

import javax.swing.text.JTextComponent;

import net.brirodor.asn.support.AsnFormat;
import net.brirodor.gui.action.text.EditAction;
import net.brirodor.gui.widget.ClipboardTool;
import net.brirodor.util.Logger;

public final class SelectionPasteAsnAction extends EditAction {

    private static final long serialVersionUID = -3737189566046892701L;

    private final static Logger log = Logger.getLogger(SelectionPasteAsnAction.class);

    private final AsnXmlEditor mEditor;

    public SelectionPasteAsnAction(AsnXmlEditor mEditor, JTextComponent comp) {
        super(false, comp);
        this.mEditor = mEditor;
    }

    protected boolean performEdit(StringBuilder buf, boolean selectionExists,
                                  int sel0, int sel1, int caret) throws Exception {

        Clipboard board = Toolkit.getDefaultToolkit().getSystemClipboard();

        byte[] clip = null;

        String cText = ClipboardTool.getTextFromClipboard(board);
        // Text wins over binary; trimming removes surrounding whitespace so it cannot affect
        // format detection.
        if (cText != null) {
            clip = cText.trim().getBytes("UTF-8");
            log.debug("examining text content from clipboard");
        }
        else {
            clip = ClipboardTool.getBinaryFromClipboard(board);
            if (clip != null) {
                log.debug("examining binary content from clipboard");
            }
        }

        if (clip != null) {

            // Null means no known format, which leads to the warning below.
            AsnFormat format = AsnFormat.detectFormat(clip);

            if (format != null) {

                if (log.isDebugEnabled()) {
                    log.debug("detected " + format + " format");
                }

                // True only when both selection ends are 0: no selection at offset 0 gives true, a
                // selection from 3 to 10 gives false.
                boolean toWholeDocument =
                    ((sel0 == 0) && (sel1 == 0)) ? true : false;

                String replacementText = mEditor.parseInput(clip, format, toWholeDocument);

                // The whole buffer is replaced, not just the selected range.
                buf.replace(0, buf.length(), replacementText);
                return true;
            }

            else {
                log.warn("no recognized ASN.1 contents available in clipboard");
            }
        }

        else {
            log.warn("no suitable contents available in clipboard");
        }

        return false;
    }

    protected boolean isActOnFullTextIfNothingSelected() {
        return false;
    }
}
