/*
 * Exposes a single shared version-info instance built by a private constructor, which passes three
 * fixed strings to VersionInfoBase. main forwards its command-line arguments to that instance's
 * doMain.
 */
package net.brirodor.modules.tabulardata.gui;

import net.brirodor.util.VersionInfoBase;

/**
 * Version info.
 */
public final class VersionInfo extends VersionInfoBase {
	//=====================================================================================
	// Singleton
	//=====================================================================================

	public static final VersionInfo INSTANCE = new VersionInfo();

	//=====================================================================================
	// Main
	//=====================================================================================

	public static void main(String[] pArgs) {
		INSTANCE.doMain(pArgs);
	}

	private VersionInfo() {
		super("Jane Sample (private), Switzerland", "0.19.784", "alpha");
	}
}
