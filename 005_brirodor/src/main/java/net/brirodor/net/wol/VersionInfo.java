/*
 * Holds the version details of this package in a single shared instance, and main passes the
 * command-line arguments to the base class.
 */
package net.brirodor.net.wol;

import net.brirodor.util.VersionInfoBase;

public final class VersionInfo extends VersionInfoBase
{
	public static final VersionInfo INSTANCE= new VersionInfo();

	public static void main(final String[] pArgs)
	{
		INSTANCE.doMain(pArgs);
	}

	private VersionInfo()
	{
		super("Example Author (private), Switzerland", "0.19.784", "alpha");
	}
}
