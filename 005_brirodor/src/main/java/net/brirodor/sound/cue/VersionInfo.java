package net.brirodor.sound.cue;

import net.brirodor.util.VersionInfoBase;

/**
 * Version information.
 *
 */
public final class VersionInfo
  extends VersionInfoBase
{

  /** Singleton instance. */
  public static final VersionInfo INSTANCE
          = new VersionInfo();

  /** Main entry point.
   * @param pArguments   Command line arguments.
   */
  public static void main(final String[] pArguments)
  {
    // This delegates to the base class, which takes the command-line arguments as they are given.
    INSTANCE.doMain(pArguments);
  }

  /** Constructor. */
  private VersionInfo()
  {
    super("Alex Sample (private), Switzerland",
          "0.19.784",
          "alpha");
  }

}
