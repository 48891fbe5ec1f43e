/*
 * Holds the version information for this package in a single instance built through
 * VersionInfoBase; main passes its arguments to that instance's doMain.
 */
package net.brirodor.sound.gui;

import net.brirodor.util.VersionInfoBase;

public final class VersionInfo extends VersionInfoBase {
    public static final VersionInfo INSTANCE = new VersionInfo();

    public static void main(String[] args) {
        INSTANCE.doMain(args);
    }

    private VersionInfo() {
        super(
                "Example Author (private), Switzerland",
                "0.19.784",
                "alpha"
        );
    }

}
