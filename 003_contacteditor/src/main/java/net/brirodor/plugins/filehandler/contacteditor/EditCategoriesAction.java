/*
 * Toolbar action that opens the editor's category dialog. Confirmed changes replace the set of
 * category names offered for contacts.
 */
package net.brirodor.plugins.filehandler.contacteditor;

import java.awt.event.ActionEvent;

import net.brirodor.gui.DesktopAction;

public final class EditCategoriesAction extends DesktopAction {
	
	private static final long serialVersionUID = -5784770144726760824L;
	
	private final ContactEditor mEditor;
	
	public EditCategoriesAction(final ContactEditor editor) {
		super(true);
		mEditor = editor;
	}
	
	@Override
	protected void performAction(final ActionEvent event) {
		mEditor.editCategories();
	}

}
