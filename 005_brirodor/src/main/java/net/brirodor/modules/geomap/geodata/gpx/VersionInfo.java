/*
 * Provides the single shared version information object for this package; main hands its arguments
 * to the base class's doMain.
 */
package net.brirodor.modules.geomap.geodata.gpx;

import net.brirodor.util.VersionInfoBase;

/**
 * GPX version info provider.
 */
public final class VersionInfo extends VersionInfoBase {

  public static final VersionInfo INSTANCE = new VersionInfo();


  public static void main(final String[] pArgs){
    INSTANCE.doMain(pArgs);
  }


  /**
   * Private, so INSTANCE is the only object.
   */
  private VersionInfo() {
    super("Example Author (private), Switzerland", "0.19.784", "alpha");
  }


} // end class VersionInfo
