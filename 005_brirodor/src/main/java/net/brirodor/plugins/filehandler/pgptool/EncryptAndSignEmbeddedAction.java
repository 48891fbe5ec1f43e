/*
 * Variant of the embedded encoding action that both encrypts for the configured recipients and
 * signs, so the recipient confirmation dialog is shown.
 */
package net.brirodor.plugins.filehandler.pgptool;

import net.brirodor.openpgp.OpenPGPContext;

public final class EncryptAndSignEmbeddedAction extends EncodeEmbeddedAction
	{
	private static final long serialVersionUID = 2179600456541590280L;
	
	public EncryptAndSignEmbeddedAction(PGPEditor editor)
		{
		super(editor);
		}

	@Override
	protected void setupContext(OpenPGPContext context)
		{
		context.setPerformEncryption(true);
		context.setPerformSign(true);
		}
	}
