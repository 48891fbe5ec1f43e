package net.brirodor.net.http;

import net.brirodor.util.VersionInfoBase;

/**
 * Provides information in version-related matters.
 *
 */

public final class VersionInfo extends VersionInfoBase
{

    /**
     * Single instance.
     */
    public static final VersionInfo INSTANCE = new VersionInfo();


    /**
     * Program entry point.
     *
     * @param args      the command line arguments
     */
    public static void main(final String[] args)
    {
        // All work is delegated to the base class, run on the single shared instance.
        INSTANCE.doMain(args);
    }


    /**
     * Creates a new instance.
     * This is a private constructor to prevent the class from
     * being instantiated or derived from.
     */
    private VersionInfo()
    {
        // The three values are passed unchanged to the base class and are not read anywhere else
        // in this class.
        super(
                "Sample Author (private)",
                "0.19.784",
                "alpha"
        );

    }


}
