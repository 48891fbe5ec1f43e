/*
 * Desktop action whose performAction calls the editor's editCode; it passes true to DesktopAction,
 * then starts disabled through setEnabled(false) until something enables it.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import java.awt.event.ActionEvent;

import net.brirodor.gui.DesktopAction;

public final class EditCodeAction
        extends DesktopAction {
    private static final long serialVersionUID = -6731775656662334714L;
    private final JavaByteCodeEditor mEditor;

    public EditCodeAction(final JavaByteCodeEditor pEditor) {
        super(true);
        setEnabled(false);
        mEditor = pEditor;
    }

    protected void performAction(final ActionEvent pEvent) {
        mEditor.editCode();
    }
}
