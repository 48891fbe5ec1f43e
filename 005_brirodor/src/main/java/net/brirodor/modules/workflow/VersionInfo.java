/*
 * Singleton that passes fixed identity and release data to VersionInfoBase; main hands its
 * arguments to that shared instance's doMain.
 */
package net.brirodor.modules.workflow;

import net.brirodor.util.VersionInfoBase;

public final class VersionInfo extends VersionInfoBase {
	public static final VersionInfo INSTANCE = new VersionInfo();
	
	public static void main(String[] pArgs) {
		INSTANCE.doMain(pArgs);
	}
	
	private VersionInfo() {
		super("Alex Sample (private), Exampleland", "0.19.784", "alpha");
	}
}
