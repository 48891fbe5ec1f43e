/*
 * Action that asks the editor it was built with to output its content encoded as hex.
 */
package net.brirodor.plugins.filehandler.asnxmleditor;

import java.awt.event.ActionEvent;

import net.brirodor.asn.support.AsnFormat;
import net.brirodor.gui.DesktopAction;

public final class EncodeToHexAction extends DesktopAction {

    private static final long serialVersionUID = -9021371115087933204L;

    // Instance members

    private final AsnXmlEditor mEditor;

    // Constructors and private helper methods

    public EncodeToHexAction(AsnXmlEditor editor) {
        super(false);
        mEditor = editor;
    }

    // Override DesktopAction to do processing

    protected final void performAction(ActionEvent e) throws Exception {
        // The encoding and the place the output goes are decided inside
        // AsnXmlEditor.outputEncoded.
        mEditor.outputEncoded(AsnFormat.HEX);
    }
}
