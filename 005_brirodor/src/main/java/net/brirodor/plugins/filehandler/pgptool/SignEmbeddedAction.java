/*
 * An embedded-encoding action whose only addition is turning on signing in setupContext; the rest
 * of its behaviour is inherited from EncodeEmbeddedAction.
 */
package net.brirodor.plugins.filehandler.pgptool;

import net.brirodor.openpgp.OpenPGPContext;

public final class SignEmbeddedAction
	extends EncodeEmbeddedAction
	{
	//---------------------------------------------------------------

	private static final long serialVersionUID = -613439881466766881L;

	//---------------------------------------------------------------

  public SignEmbeddedAction(final PGPEditor editor) {
    super(editor);
  }

	//---------------------------------------------------------------

  protected void setupContext(final OpenPGPContext context) {
  	context.setPerformSign(true);
  }
}
