/*
 * Action that asks the editor to show constant dependencies; it starts disabled until something
 * enables it.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import java.awt.event.ActionEvent;

import net.brirodor.gui.DesktopAction;

public final class ShowConstDepsAction extends DesktopAction
{
	private static final long serialVersionUID = 1988469230163865941L;
	private final JavaByteCodeEditor mEditor;

	public ShowConstDepsAction(final JavaByteCodeEditor pEditor)
	{
		super(true);
		setEnabled(false);
		mEditor = pEditor;
	}

	@Override
	protected void performAction(final ActionEvent pEvent)
	{
		mEditor.showConstantDependencies();
	}
}
