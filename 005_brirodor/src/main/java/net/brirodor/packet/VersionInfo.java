/*
 * Holds the package's single VersionInfo instance, built by a private constructor; running the
 * class hands its arguments to the inherited doMain.
 */
package net.brirodor.packet;

import net.brirodor.util.VersionInfoBase;

public final class VersionInfo extends VersionInfoBase {
    public static final VersionInfo INSTANCE = new VersionInfo();

    public static void main(final String args[]) {
        INSTANCE.doMain(args);
    }

    private VersionInfo() {
        super("Alex Sample (private), Switzerland", "0.19.784", "alpha");
    }
}
