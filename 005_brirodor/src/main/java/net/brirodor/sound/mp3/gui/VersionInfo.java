/*
 * Provides one shared version record built from fixed strings, plus a main method that passes its
 * arguments to the inherited doMain.
 */
package net.brirodor.sound.mp3.gui;

import net.brirodor.util.VersionInfoBase;

public final class VersionInfo extends VersionInfoBase {

  public static final VersionInfo INSTANCE = new VersionInfo();

  public static void main(final String[] args) {
    INSTANCE.doMain(args);
  }

  private VersionInfo() {
    super("Alex Sample (private), Exampleland", "0.19.784", "alpha");
  }
}
