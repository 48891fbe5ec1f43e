/*
 * Desktop action that calls the editor's editMethod method each time it fires; it starts disabled,
 * so it does nothing until other code enables it.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import java.awt.event.ActionEvent;

import net.brirodor.gui.DesktopAction;

public final class EditMethodAction extends DesktopAction {

	private static final long serialVersionUID = 3278767607113042456L;

	public EditMethodAction(final JavaByteCodeEditor pEditor) {
		super(true);

		// Starts disabled, so performAction is not reached through the action until other code
		// calls setEnabled(true).
		setEnabled(false);

		mEditor = pEditor;
	}

	@Override
	protected void performAction(final ActionEvent e) {
		mEditor.editMethod();
	}

	private final JavaByteCodeEditor mEditor;
}
