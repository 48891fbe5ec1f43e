/*
 * Holds the package's single version record of vendor name, version number and release stage;
 * running main hands the arguments to the shared doMain.
 */
package net.brirodor.packet.support;

import net.brirodor.util.VersionInfoBase;

public final class VersionInfo extends VersionInfoBase
{
	// Singleton.
	//
	public static final VersionInfo INSTANCE = new VersionInfo();


	public static void main ( String[] args )
	{
		VersionInfo.INSTANCE.doMain ( args );
	}


	private VersionInfo ()
	{
		super ( "Example Vendor (private), Exampleland",		// VendorNameString
				"0.19.784",									// VersionNumberString
				"alpha"
			   );
	}

}
