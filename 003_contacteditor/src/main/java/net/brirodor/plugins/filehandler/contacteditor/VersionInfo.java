/*
 * Single shared instance holding this plugin's build identification, with a main method that
 * passes command-line arguments to the base class.
 */
package net.brirodor.plugins.filehandler.contacteditor;

import net.brirodor.util.VersionInfoBase;

public final class VersionInfo extends VersionInfoBase {
	
	public static final VersionInfo INSTANCE = new VersionInfo();
	
	public static void main(final String[] rgsArgs) {
		INSTANCE.doMain(rgsArgs);
	}
	
	private VersionInfo() {
		super("Jane Example (private), Exampleland", "0.19.784", "alpha");
	}
	
}
