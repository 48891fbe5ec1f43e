package net.brirodor.modules.diary;

import net.brirodor.util.VersionInfoBase;

/**
 * Provides application-specific code author and version release information.
 */
public final class VersionInfo extends VersionInfoBase {

  /**
   * Eagerly created singleton; the private constructor makes this the only instance.
   */
  public static final VersionInfo INSTANCE = new VersionInfo();

  /***************************************************************************
   * main entry point
   **************************************************************************/
  public static void main(String[] args) {
    // invoke the general main method
    INSTANCE.doMain(args);
  }

  /***************************************************************************
   * constructor
   **************************************************************************/
  private VersionInfo() {
    // initialize the base class with the author, version and release state
    super("Sam Sample (private), Switzerland", "0.19.784", "alpha");
  }
}
