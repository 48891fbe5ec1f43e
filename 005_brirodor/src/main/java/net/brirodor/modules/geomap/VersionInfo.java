package net.brirodor.modules.geomap;

import net.brirodor.util.VersionInfoBase;

/**
 * Version information.
 *
 */
public final class VersionInfo extends VersionInfoBase {
  /** Singleton instance. */
  public static final VersionInfo INSTANCE = new VersionInfo();


  /**
   * Program entry.
   *
   * @param args command line arguments.
   */
  public static void main(final String[] args) {
    // Delegates command line handling to the base class.
    INSTANCE.doMain(args);
  }


  /**
   * Private so that INSTANCE stays the only instance.
   */
  private VersionInfo() {
    super("Jan Doe (private), Switzerland", "0.19.784", "alpha");
  }
}
