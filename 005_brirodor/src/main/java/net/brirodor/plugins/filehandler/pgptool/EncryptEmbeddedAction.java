/*
 * Variant of the embedded encoding action that only encrypts, leaving signing off, after the
 * recipient confirmation dialog.
 */
package net.brirodor.plugins.filehandler.pgptool;

import net.brirodor.openpgp.OpenPGPContext;

public final class EncryptEmbeddedAction extends EncodeEmbeddedAction
	{
	private static final long serialVersionUID = -7784979302355176487L;
	
	public EncryptEmbeddedAction(PGPEditor editor)
		{
		super(editor);
		}

	@Override
	protected void setupContext(OpenPGPContext context)
		{
		context.setPerformEncryption(true);
		}
	}
