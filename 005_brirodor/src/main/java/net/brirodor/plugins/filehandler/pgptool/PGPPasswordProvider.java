/*
 * Supplies passwords to OpenPGP by opening a modal authentication dialog over the frame of the
 * plugin control's dialog parent. The username is fixed and an explanatory text is shown. It
 * returns the entered password, or null when the dialog does not end in a valid state.
 */
package net.brirodor.plugins.filehandler.pgptool;

import net.brirodor.gui.widget.AuthenticationDialog;
import net.brirodor.gui.widget.ModalDialog;
import net.brirodor.util.Password;
import net.brirodor.util.PasswordProvider;
import net.brirodor.util.lang.Message;

public class PGPPasswordProvider implements PasswordProvider {

	private final PGPPluginControl control;

	public PGPPasswordProvider(final PGPPluginControl control) {
		this.control = control;
	}

	public final Password getPassword(final String username) {
		final AuthenticationDialog dlg = new AuthenticationDialog(ModalDialog.getParentFrameOf(control.getDialogParent()));
		dlg.setUsername(username);
		dlg.setUsernameLocked(true);
		dlg.setInfoText(new Message(getClass(), "info-text").format());
		dlg.pack();
		dlg.setVisible(true);
		return dlg.isValid() ? dlg.getPassword() : null;
	}
}
