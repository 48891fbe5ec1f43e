package net.brirodor.net;

import net.brirodor.util.VersionInfoBase;

/**
 * Typified version information (version, versionType and released by).
 */
public final class VersionInfo extends VersionInfoBase
{
  /**
   * The singleton instance of this class.
   */
  public static final VersionInfo INSTANCE;

  static
  {
    // Created during class initialisation, so INSTANCE is set before main or any other use.
    INSTANCE = new VersionInfo();
  }

  /**
   * Starts main-method processing of this class.
   * <p>
   * To get version-information, simply start
   * <code>net.brirodor.net.VersionInfo</code> from the command-line.
   *
   * @param args the command-line arguments
   */
  public static void main(final String[] args)
  {
    INSTANCE.doMain(args);
  }

  /**
   * Private, so INSTANCE is the only instance.
   */
  private VersionInfo()
  {
    super("Sample Author (example), Exampleland", "0.19.784", "alpha");
  }
}

// no further classes after this point
