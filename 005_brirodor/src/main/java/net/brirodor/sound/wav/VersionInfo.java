package net.brirodor.sound.wav;

import net.brirodor.util.VersionInfoBase;

/**
 * The <code>VersionInfo</code> of this package.
 */
public final class VersionInfo extends VersionInfoBase
{
    /**
     * The central singleton instance of <code>VersionInfo</code>.
     */
    public static final VersionInfo INSTANCE = new VersionInfo();

    /**
     * Singleton main method.
     *
     * @param pArgs command line parameters
     */
    public static void main(final String[] pArgs)
    {
        // Delegates to the shared base class handling, using the singleton.
        INSTANCE.doMain(pArgs);
    }

    /**
     * Singleton constructor.
     */
    private VersionInfo()
    {
        // Values passed in the order the base constructor expects them.
        super(
                "Example Author (private), Switzerland",
                "0.19.784",
                "alpha"
        );
    }
}
