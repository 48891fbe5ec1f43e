/*
 * Action that asks the editor it was built with to remove the stack map attributes from the class
 * being edited.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import java.awt.event.ActionEvent;

import net.brirodor.gui.DesktopAction;

public final class RemoveStackMapAction extends DesktopAction
{
	private static final long serialVersionUID = 338745179757987143L;
	private final JavaByteCodeEditor mEditor;

	public RemoveStackMapAction(final JavaByteCodeEditor pEditor)
	{
		super(false);
		mEditor = pEditor;
	}

	@Override
	protected void performAction(final ActionEvent pEvent)
	{
		mEditor.removeStackMaps();
	}
}
