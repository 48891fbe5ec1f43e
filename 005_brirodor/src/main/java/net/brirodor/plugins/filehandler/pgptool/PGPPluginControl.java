/*
 * Contract shared by the PGP plugin panels: a parent for dialogs, a way to refresh their controls,
 * and access to an OpenPGP context that may be absent.
 */
package net.brirodor.plugins.filehandler.pgptool;

import javax.swing.JComponent;

import net.brirodor.openpgp.OpenPGPContext;

public interface PGPPluginControl
{
	public abstract JComponent getDialogParent();

	public abstract void updateControlState();

	public abstract boolean hasContext();

	public abstract OpenPGPContext getContext();
}
