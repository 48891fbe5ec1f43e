/*
 * Desktop action that calls the editor's editConstants method each time it fires; unlike the field
 * and method actions, its constructor never disables it.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import java.awt.event.ActionEvent;

import net.brirodor.gui.DesktopAction;

public final class EditConstantsAction extends DesktopAction {

	private static final long serialVersionUID = 1384292758049873196L;

	public EditConstantsAction(final JavaByteCodeEditor pEditor) {
		super(true);

		mEditor = pEditor;
	}

	@Override
	protected void performAction(final ActionEvent e) {
		mEditor.editConstants();
	}
	
	/**
	 * Editor whose editConstants method is called on every trigger.
	 */
	private final JavaByteCodeEditor mEditor;
}
