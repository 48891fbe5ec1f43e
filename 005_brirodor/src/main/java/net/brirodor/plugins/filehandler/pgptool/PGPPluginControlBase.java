/*
 * Base panel for the PGP plugin controls. It creates at most one OpenPGPContext, at construction,
 * and keeps it for the panel's life. When OpenPGP is reported available, it builds the context and
 * attaches a PGPPasswordProvider that points back to this panel, so password prompts open over it.
 * If creation throws, or OpenPGP is unavailable, the context stays null, and subclasses check
 * hasContext or getContext before using it.
 */
package net.brirodor.plugins.filehandler.pgptool;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.brirodor.openpgp.OpenPGPContext;
import net.brirodor.openpgp.OpenPGPException;
import net.brirodor.util.Logger;

public abstract class PGPPluginControlBase
	extends JPanel
	implements PGPPluginControl
	{

	//-----------------------------------------------------------------------------

	private static final Logger logger = Logger.getLogger(PGPPluginControlBase.class);

	//-----------------------------------------------------------------------------

	private static final long serialVersionUID = 1311681461311510879L;

	//-----------------------------------------------------------------------------

	private final OpenPGPContext mContext;

	//-----------------------------------------------------------------------------

	protected PGPPluginControlBase(final boolean isOpenPGPAvailable) {

		// A local variable is used so the final field is assigned exactly once, whichever path
		// runs.
		OpenPGPContext context = null;
		if(isOpenPGPAvailable)
			try {
				context = new OpenPGPContext();
				context.setPasswordProvider(new PGPPasswordProvider(this));
			}
			catch(OpenPGPException e) {
				// A creation failure is logged rather than thrown, and the context is left null.
				logger.warn("open pgp not available", e);
			}

		mContext = context;
	}

	//-----------------------------------------------------------------------------

	public final JComponent getDialogParent() {
		return this;
	}

	//-----------------------------------------------------------------------------

	public abstract void updateControlState();

	//-----------------------------------------------------------------------------

	public final boolean hasContext() {
		return (mContext != null);
	}

	//-----------------------------------------------------------------------------

	public final OpenPGPContext getContext() {
		return mContext;
	}

	//-----------------------------------------------------------------------------
}
