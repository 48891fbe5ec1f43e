package net.brirodor.plugins.filehandler.asnxmleditor;

import net.brirodor.util.VersionInfoBase;

/**
 * Singleton holding this plugin's version details; main passes its arguments to doMain.
 */
public final class VersionInfo extends VersionInfoBase {
	public static final VersionInfo INSTANCE = new VersionInfo();
	public static void main(String args[]) {
		INSTANCE.doMain(args);
	}

	private VersionInfo() {
		super(
			"Example Maker (private), Switzerland",
			"0.19.784",
			"alpha");
	}
}
