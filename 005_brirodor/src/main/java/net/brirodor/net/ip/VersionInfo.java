/*
 * Exposes one shared instance holding fixed version details, and running it as a program passes
 * the arguments to the inherited doMain.
 */
package net.brirodor.net.ip;

import net.brirodor.util.VersionInfoBase;

public final class VersionInfo extends VersionInfoBase {

	public static final VersionInfo INSTANCE = new VersionInfo();

	public static void main( String[] asArguments ) {
		INSTANCE.doMain( asArguments );
	}

	private VersionInfo() {
		super( "Jane Sample (private), Switzerland", "0.19.784", "alpha" );
	}

}
