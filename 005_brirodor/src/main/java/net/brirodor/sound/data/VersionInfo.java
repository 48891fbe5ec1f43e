/*
 * Holds this package's version details in one shared instance, and its main entry point passes the
 * command-line arguments to the inherited doMain.
 */
package net.brirodor.sound.data;

import net.brirodor.util.VersionInfoBase;

/**
 * Version information of this package.
 */
public final class VersionInfo extends VersionInfoBase
{

    public static final VersionInfo INSTANCE = new VersionInfo();

    public static void main(String[] pArgs)
    {

        INSTANCE.doMain(pArgs);
    }

    // singleton, use INSTANCE
    private VersionInfo()
    {

        // The private constructor means INSTANCE is the only instance.
        super("Jane Doe (private), Switzerland", "0.19.784", "alpha");
    }
}
