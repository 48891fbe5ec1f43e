/*
 * Desktop action that calls the editor's reassembleClassFromJasmin method each time it fires,
 * passing any exception on to the DesktopAction base class.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import java.awt.event.ActionEvent;

import net.brirodor.gui.DesktopAction;

public final class JasminClassAction extends DesktopAction {

	private static final long serialVersionUID = 3224871374925392060L;

	public JasminClassAction(final JavaByteCodeEditor pEditor) {
		super(true);

		mEditor = pEditor;
	}

	@Override
	protected void performAction(final ActionEvent e) throws Exception {
		mEditor.reassembleClassFromJasmin();
	}
	
	private final JavaByteCodeEditor mEditor;
}
