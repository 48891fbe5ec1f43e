/*
 * Lets the user edit the OpenPGP settings kept in the application's variables. It loads the
 * current setup from them, opens a value editor over the plugin's dialog parent, and writes the
 * result back only when the editor returns one. SignDetachedAction and VerifyDetachedAction reload
 * the setup from the same variable replacer before each run, so a change is picked up on their
 * next use.
 */
package net.brirodor.plugins.filehandler.pgptool;

import java.awt.event.ActionEvent;

import net.brirodor.afw.Application;
import net.brirodor.gui.DesktopAction;
import net.brirodor.gui.core.CoreTypeValueEditorTool;
import net.brirodor.openpgp.OpenPGPContextSetup;
import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.ReplacementMapperConfig;

public class SetupAction
	extends DesktopAction {

	//----------------------------------------------------------------------------

	private static final long serialVersionUID = 1557797077712919103L;

	//----------------------------------------------------------------------------

	private PGPPluginControl mPlugin;

  //----------------------------------------------------------------------------

	public SetupAction(final PGPPluginControl plugin) {
		super(true);
		mPlugin = plugin;
	}

	//----------------------------------------------------------------------------

	@Override
	protected void performAction(final ActionEvent event)
		throws Exception
	{
		final Application app = Application.getAppInstance();
		final ReplacementMapper vars = app.getVariableReplacer();
		final ReplacementMapperConfig varsConfig = app.getVariableConfig();
		final OpenPGPContextSetup orig = new OpenPGPContextSetup();
		orig.loadFromVariables(vars);
		final OpenPGPContextSetup setup = (OpenPGPContextSetup) new CoreTypeValueEditorTool().editInstance(mPlugin.getDialogParent(), orig);
		// A null result from the editor leaves the variables untouched.
		if (setup != null) {
			setup.saveToVariables(vars, varsConfig);
		}
	}

	//----------------------------------------------------------------------------
}
