package net.brirodor.net.eth;

import net.brirodor.util.VersionInfoBase;

/** Version information for this package.
 */
public final class VersionInfo
	extends VersionInfoBase
{
	/** Singleton instance. */
	public static final VersionInfo INSTANCE = new VersionInfo();
	
	
	
	/** Main entry point for class. */
	public static void main(String[] args)
	{
		INSTANCE.doMain(args);
	}
	
	
	
	/**
	 * Private so INSTANCE remains the only instance.
	 */
	private VersionInfo()
	{
		super(
			"Sample Author (private), Switzerland",
			"0.19.784",
			"alpha");
	}
}
