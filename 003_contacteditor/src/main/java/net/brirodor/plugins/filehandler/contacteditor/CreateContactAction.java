/*
 * Toolbar action that passes each trigger to createNewContact; the editor owns all contact state,
 * and the action only holds a reference to it.
 */
package net.brirodor.plugins.filehandler.contacteditor;

import java.awt.event.ActionEvent;

import net.brirodor.gui.DesktopAction;

public final class CreateContactAction extends DesktopAction {
	
	private static final long serialVersionUID = 8086230870709937140L;
	
	private final ContactEditor mEditor;
	
	public CreateContactAction(final ContactEditor editor) {
		super(true);
		mEditor = editor;
	}
	
	@Override
	protected void performAction(final ActionEvent event) {
		mEditor.createNewContact();
	}

}
