/*
 * Action that asks the editor it was built with to remove debug information from the class being
 * edited.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import java.awt.event.ActionEvent;

import net.brirodor.gui.DesktopAction;

public final class RemoveDebugAction extends DesktopAction
{
	private static final long serialVersionUID = 2275418999287089464L;
	private final JavaByteCodeEditor mEditor;

	public RemoveDebugAction(final JavaByteCodeEditor pEditor)
	{
		super(false);
		mEditor = pEditor;
	}

	@Override
	protected void performAction(final ActionEvent pEvent)
	{
		mEditor.removeDebugInfo();
	}
}
