/*
 * Creates a detached signature for the signer panel's target file. Each run reloads the OpenPGP
 * setup from the application variables into the panel's shared context, puts the context into
 * sign-only detached mode, and streams the target file through it into memory. The result becomes
 * the panel's calculated signature and is marked modified, which enables Save. An OpenPGPException
 * is shown as an error message, and the previous signature is kept.
 */
package net.brirodor.plugins.filehandler.pgptool;

import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

import net.brirodor.afw.Application;
import net.brirodor.gui.DesktopAction;
import net.brirodor.openpgp.OpenPGPContext;
import net.brirodor.openpgp.OpenPGPContextSetup;
import net.brirodor.openpgp.OpenPGPException;

public class SignDetachedAction
	extends DesktopAction
{
	//--------------------------------------------------------------------

	private static final long serialVersionUID = 3115778886499088054L;

	//--------------------------------------------------------------------

	private PGPSigner mEditor;

	//--------------------------------------------------------------------

	public SignDetachedAction(final PGPSigner editor) {
		super(false);
		mEditor = editor;
	}

	//--------------------------------------------------------------------

  protected void performAction(final ActionEvent event)
  	throws Exception
  {
    final OpenPGPContextSetup setup = new OpenPGPContextSetup();
    setup.loadFromVariables(Application.getAppInstance().getVariableReplacer(), true);
    final OpenPGPContext context = mEditor.getContext();
    // The context is shared with the verify action, so each mode flag is set explicitly instead of
    // being left over from the previous run.
    context.setupFrom(setup);
    context.setPerformDecryption(false);
    context.setPerformVerification(false);
    context.setPerformEncryption(false);
    context.setPerformSign(true);
    context.setOptionDetached(true);

    try {
      final ByteArrayOutputStream signature = new ByteArrayOutputStream();
			context.encryptAndOrSign(
				new BufferedInputStream(new FileInputStream(mEditor.getTargetFile())),
				signature);
			mEditor.setCalculatedSignature(signature.toByteArray());
			mEditor.setModified(true);
			mEditor.updateControlState();
    }
    catch(OpenPGPException e) {
      showErrorMessage(e.getLocalizedMessage(), null);
    }
  }
}
