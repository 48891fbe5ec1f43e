/*
 * Menu action that discards the password cached in the plugin's OpenPGP context and keeps its
 * enabled state matched to whether a password is still cached. The context listener is registered
 * only if the plugin already has a context when the action is built; otherwise nothing updates the
 * enabled flag later.
 */
package net.brirodor.plugins.filehandler.pgptool;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import net.brirodor.gui.DesktopAction;
import net.brirodor.openpgp.OpenPGPContextEvent;
import net.brirodor.openpgp.OpenPGPContextListener;

public class ClearPasswordAction extends DesktopAction
	{
	private static final long serialVersionUID = 4490744020744450728L;
	private PGPPluginControl mPlugin;
	
	public ClearPasswordAction(PGPPluginControl plugin)
		{
		super(false);
		
		mPlugin = plugin;
		
		if (mPlugin.hasContext())
			{
			mPlugin.getContext().addContextListener(
				new OpenPGPContextListener()
					{
					@Override
					public void contextModified(final OpenPGPContextEvent contextEvent)
						{
						// only events of kind 1 affect the cached password state
						if (contextEvent.getKind() != 1)
							return;
						
						// Defers the enabled-state change to the Swing event thread, where
						// component state is changed.
						SwingUtilities.invokeLater(
							new Runnable()
								{
								public void run()
									{
									setEnabled(contextEvent.getSource().hasCachedPassword());
									}
								});
						}
					});
			}
		}
	
	@Override
	protected void performAction(ActionEvent ae) throws Exception
		{
		mPlugin.getContext().clearCachedPassword();
		mPlugin.updateControlState();
		}
	}
