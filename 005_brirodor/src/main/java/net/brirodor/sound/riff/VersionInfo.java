package net.brirodor.sound.riff;

import net.brirodor.util.VersionInfoBase;

/**
 * RIFF library version.
 */
public final class VersionInfo extends VersionInfoBase {

// Constants
//-

/** Instance. */
public static final VersionInfo INSTANCE = new VersionInfo();


// Main Method
//-

public static void main(String[] rArgs) {
  // Prints or handles the version info through the base class, using the command-line arguments.
  INSTANCE.doMain(rArgs);
}


// Constructors
//-

/** Constructs sole instance. */
private VersionInfo() {
  // Single instance; the text values are passed to VersionInfoBase as they stand.
  super("Sample Developer (private), Switzerland", "0.19.784", "alpha");
}
}
