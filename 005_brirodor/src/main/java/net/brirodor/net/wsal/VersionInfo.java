/*
 * Provides one shared version record instance, plus a command-line entry point that passes its
 * arguments to that instance.
 */
package net.brirodor.net.wsal;

import net.brirodor.util.VersionInfoBase;

public final class VersionInfo extends VersionInfoBase
{
	public static void main(final String[] args)
	{
		INSTANCE.doMain(args);
	}

	public static final VersionInfo INSTANCE = new VersionInfo();

	private VersionInfo()
	{
		super("Jan Muster (private), Exampleland", "0.19.784", "alpha");
	}
}
