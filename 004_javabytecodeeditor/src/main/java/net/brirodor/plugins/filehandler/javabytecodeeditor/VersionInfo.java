/*
 * Supplies this plugin's version data through one shared instance; main passes the command-line
 * arguments to the base class's doMain.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import net.brirodor.util.VersionInfoBase;

public final class VersionInfo extends VersionInfoBase
{
	public static final VersionInfo INSTANCE = new VersionInfo();

	public static void main(String[] pArgs)
	{
		INSTANCE.doMain(pArgs);
	}
	
	private VersionInfo()
	{
		super("Jane Sample (private), Switzerland", "0.19.784", "alpha");
	}
}
