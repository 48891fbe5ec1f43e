package net.brirodor.modules.linuxaccounting;

import net.brirodor.util.VersionInfoBase;

/**
 * Runnable class that prints out version information when ran from the command-line.
 */
public final class VersionInfo extends VersionInfoBase {
	public static final VersionInfo INSTANCE = new VersionInfo();

	public static void main(final String[] pArgs) {
		INSTANCE.doMain(pArgs);
	}
	
	//////////////////////////////////////////////////////////////////

	private VersionInfo() {
		// The arguments are an author label, a version string and a release stage, passed to
		// VersionInfoBase.
		super("Example Author (private), Example Country", "0.19.784", "alpha");
	}
}
