/*
 * Provides one shared version descriptor for this package built on VersionInfoBase; main passes
 * its command-line arguments to doMain.
 */
package net.brirodor.modules.geomap.geodata.gpx.gui;

import net.brirodor.util.VersionInfoBase;

public final class VersionInfo extends VersionInfoBase {
	public static final VersionInfo INSTANCE = new VersionInfo();

	public static void main(String[] args) {
		INSTANCE.doMain(args);
	}

	private VersionInfo() {
		super("Example Author (private), Switzerland",
			"0.19.784",
			"alpha");
	}
}
