/*
 * Provides one shared VersionInfo, whose main method passes the command-line arguments to the
 * inherited doMain together with fixed identification values.
 */
package net.brirodor.modules.tabulardata;

import net.brirodor.util.VersionInfoBase;

/**
 * Prints version info.
 */
public final class VersionInfo extends VersionInfoBase
{
  public static final VersionInfo INSTANCE = new VersionInfo();

  public static void main(String[] pArgs)
  {
    INSTANCE.doMain(pArgs);
  }

  private VersionInfo()
  {
    super("Example Author (private), Example Country", "0.19.784", "alpha");
  }
}
