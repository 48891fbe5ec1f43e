/*
 * Toolbar action that asks the editor to remove the selected contact. It passes false to
 * DesktopAction, where the other three actions pass true.
 */
package net.brirodor.plugins.filehandler.contacteditor;

import java.awt.event.ActionEvent;

import net.brirodor.gui.DesktopAction;

public final class DeleteContactAction extends DesktopAction {
	
	private static final long serialVersionUID = 1919671445180472634L;
	
	private final ContactEditor mEditor;
	
	public DeleteContactAction(final ContactEditor editor) {
		super(false);
		mEditor = editor;
	}
	
	@Override
	protected void performAction(final ActionEvent event) {
		mEditor.removeSelectedContact();
	}

}
