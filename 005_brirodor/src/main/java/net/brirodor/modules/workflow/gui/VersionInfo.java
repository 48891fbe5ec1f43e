/*
 * Exposes one shared version-information instance for this package and lets the class be run
 * directly, passing its command-line arguments to the inherited doMain.
 */
package net.brirodor.modules.workflow.gui;

import net.brirodor.util.VersionInfoBase;

public final class VersionInfo
	extends VersionInfoBase
{
	/**
	 * singleton instance
	 */
	public static final VersionInfo INSTANCE = new VersionInfo();
	
	
	/**
	 * @param pArgs command line arguments
	 */
	public static void main(String[] pArgs)
	{
		INSTANCE.doMain(pArgs);
	}

	
	private VersionInfo()
	{
		super(	"Sample Author (private), Switzerland", 
				"0.19.784", 
				"alpha");
	}
}
