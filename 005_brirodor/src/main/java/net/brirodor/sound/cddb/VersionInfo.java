/*
 * Holds one shared instance that passes fixed author, version and release-stage values to the base
 * class; main hands command-line arguments to that instance.
 */
package net.brirodor.sound.cddb;

import net.brirodor.util.VersionInfoBase;

/**
 * Represents the version of the software.
 */
public final class VersionInfo extends VersionInfoBase {
    public static final VersionInfo INSTANCE = new VersionInfo();

    public static void main(final String[] args) {
        INSTANCE.doMain(args);
    }

    private VersionInfo() {
        super("Alex Sample (private), Switzerland", "0.19.784", "alpha");
    }
}
