/*
 * Toolbar action that opens the dialog for the selected contact; updateButtonState turns it on and
 * off with the table selection.
 */
package net.brirodor.plugins.filehandler.contacteditor;

import java.awt.event.ActionEvent;

import net.brirodor.gui.DesktopAction;

public final class EditContactAction extends DesktopAction {
	
	private static final long serialVersionUID = 4921324725045452314L;
	
	private final ContactEditor mEditor;
	
	public EditContactAction(final ContactEditor editor) {
		super(true);
		mEditor = editor;
	}
	
	@Override
	protected void performAction(final ActionEvent event) {
		mEditor.editSelectedContact();
	}

}
