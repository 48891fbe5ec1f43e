/*
 * Holds the plugin's version data in a single instance. When run as a program, it passes the
 * command-line arguments to the base class's doMain.
 */
package net.brirodor.plugins.filehandler.pgptool;

import net.brirodor.util.VersionInfoBase;

public final class VersionInfo
	extends VersionInfoBase
{
  public static final VersionInfo INSTANCE = new VersionInfo();

  public static void main(String[] args) {
  	INSTANCE.doMain(args);
  }

  private VersionInfo() {
  	super("Alex Sample (private), Example Country", "0.19.784", "alpha");
  }
}
