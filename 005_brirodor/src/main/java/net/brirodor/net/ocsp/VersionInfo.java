package net.brirodor.net.ocsp;

import net.brirodor.util.VersionInfoBase;

/**
 * Version information for this component.
 * @see VersionInfoBase
 */
public final class VersionInfo extends VersionInfoBase {

	// ========================================================================
	// STATIC VARIABLES
	// ------------------------------------------------------------------------
	
	/** Version information object of this component. */
	public static final VersionInfo INSTANCE = new VersionInfo();
	
	// ========================================================================
	// MAIN
	// ------------------------------------------------------------------------
	
	/**
	 * Basic version information utility entry point. No command line arguments are supported.
	 * @param args command line arguments, not used
	 */
	public static void main(String[] args) {
		// Delegates all argument handling to the base class.
		VersionInfo.INSTANCE.doMain(args);
	}
	
	// ========================================================================
	// CONSTRUCTION / INITIALIZATION / DESTRUCTION
	// ------------------------------------------------------------------------
	
	private VersionInfo() {
		// The values are passed to VersionInfoBase, which owns how they are reported.
		super("Sample Vendor (private), Exampleland", "0.19.784", "alpha");
	}

}
