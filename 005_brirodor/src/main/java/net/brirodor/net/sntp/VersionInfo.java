package net.brirodor.net.sntp;

import net.brirodor.util.VersionInfoBase;

/**
 * The version information of this project. This class implements the
 * {@link VersionInfo#main(String[])} method which can be called from the
 * command line.
 * 
 * This class extends {@link VersionInfoBase}.
 */
public final class VersionInfo extends VersionInfoBase {

	/**
	 * The singleton instance.
	 */
	public static final VersionInfo INSTANCE = new VersionInfo();

	/**
	 * The main method for this class. Passes the command line arguments on to
	 * the singleton instance.
	 * 
	 * @param pArguments
	 *            command line arguments.
	 */
	public static void main(final String[] pArguments) {
		INSTANCE.doMain(pArguments);
	}

	private VersionInfo() {

		super("Alex Sample (private), Switzerland", "0.19.784", "alpha");
	}
}
