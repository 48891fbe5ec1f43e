package net.brirodor.net.stats;

import net.brirodor.util.VersionInfoBase;

/** Version information for the net-statistics library. */
public final class VersionInfo extends VersionInfoBase {
    /** Unique instance for the version info class. */
    public static final VersionInfo INSTANCE = new VersionInfo();

    // --Main------------------------------------------------------------------
    /**
     * Writes all the version/build info to the standard output.
     * @param pcArgs Commandline arguments are ignored
     */
    public static void main(final String[] pcArgs) {
        // Leaves all argument handling to the base class.
        INSTANCE.doMain(pcArgs);
    }

    // --Singleton-------------------------------------------------------------
    /** Singleton, only instantiated for {@link #INSTANCE}. */
    private VersionInfo() {
        // Arguments are the vendor, the version string and the release stage.
        super(
            "Alex Sample (private), Switzerland",
            "0.19.784",
            "alpha"
        );
    }
}
