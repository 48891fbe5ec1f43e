/*
 * Desktop action whose performAction always calls the editor's editClass; it passes true to
 * DesktopAction and, unlike EditCodeAction, is left enabled.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import java.awt.event.ActionEvent;

import net.brirodor.gui.DesktopAction;

public final class EditClassAction
        extends DesktopAction {
    private static final long serialVersionUID = 8331963714620294659L;
    private final JavaByteCodeEditor mEditor;

    public EditClassAction(final JavaByteCodeEditor pEditor) {
        super(true);
        mEditor = pEditor;
    }

    protected void performAction(final ActionEvent pEvent) {
        mEditor.editClass();
    }
}
