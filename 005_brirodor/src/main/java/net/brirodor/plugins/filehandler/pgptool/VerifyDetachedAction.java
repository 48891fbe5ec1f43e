/*
 * Checks the loaded detached signature against the signer panel's target file. It reloads the
 * setup from the application variables and puts the shared context into verify-only detached mode.
 * It then passes the target file, the loaded signature bytes and the signature file's name to
 * decryptAndOrVerify. The returned status is stored on the panel and turned into text by the next
 * updateControlState call.
 */
package net.brirodor.plugins.filehandler.pgptool;

import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;

import net.brirodor.afw.Application;
import net.brirodor.gui.DesktopAction;
import net.brirodor.openpgp.OpenPGPContext;
import net.brirodor.openpgp.OpenPGPContextSetup;

public class VerifyDetachedAction
	extends DesktopAction
{
	private static final long serialVersionUID = 3535637250263794328L;

	private PGPSigner mEditor;

	public VerifyDetachedAction(final PGPSigner editor) {
		super(false);
		mEditor = editor;
	}

	protected void performAction(final ActionEvent event)
		throws Exception
	{
		final OpenPGPContextSetup setup = new OpenPGPContextSetup();
		setup.loadFromVariables(Application.getAppInstance().getVariableReplacer(), true);
		final OpenPGPContext context = mEditor.getContext();
		context.setupFrom(setup);
		context.setPerformDecryption(false);
		context.setPerformVerification(true);
		context.setPerformEncryption(false);
		context.setPerformSign(false);
		context.setOptionDetached(true);
		final int nStatus = context.decryptAndOrVerify(
			new BufferedInputStream(new FileInputStream(mEditor.getTargetFile())),
			null,
			new ByteArrayInputStream(mEditor.getLoadedSignature()),
			mEditor.getSourceFile().getName());
		mEditor.setStatus(nStatus);
		mEditor.updateControlState();
	}
}
