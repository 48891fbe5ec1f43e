package net.brirodor.plugins.filehandler.jcetool;

import net.brirodor.util.VersionInfoBase;

/**
 * This class provides some basic version information.
 *
 */
public final class VersionInfo extends VersionInfoBase
{
	/** The only instance of this class. **/
	public static final VersionInfo INSTANCE = new VersionInfo();

	/**
	 * Private constructor. Only self can instantiate.
	 */
	private VersionInfo() {
		// The fixed arguments here feed every version report; INSTANCE is the only object.
		super("Jane Doe (private), Switzerland", "0.19.784", "alpha");
	}

	/**
	 * The standard entry point.
	 * @param args passed on to the version info output.
	 */
	public static void main(String[] args) {
		// This prints version information when the class is run directly.
		VersionInfo.INSTANCE.doMain(args);
	}
}
