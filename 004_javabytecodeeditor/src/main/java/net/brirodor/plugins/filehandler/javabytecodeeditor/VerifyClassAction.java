/*
 * Action that asks the editor it was built with to verify the class being edited.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import java.awt.event.ActionEvent;

import net.brirodor.gui.DesktopAction;

public final class VerifyClassAction extends DesktopAction
{
	private static final long serialVersionUID = -1783613704966645869L;
	private final JavaByteCodeEditor mEditor;

	public VerifyClassAction(final JavaByteCodeEditor pEditor)
	{
		super(true);
		mEditor = pEditor;
	}

	@Override
	protected void performAction(final ActionEvent pEvent)
	{
		mEditor.verifyClass();
	}
}
