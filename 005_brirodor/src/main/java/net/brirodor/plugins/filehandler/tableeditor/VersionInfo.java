/*
 * Singleton holding this plugin's version details, passed to VersionInfoBase when it is built;
 * main hands command-line arguments to that instance's doMain.
 */
package net.brirodor.plugins.filehandler.tableeditor;

import net.brirodor.util.VersionInfoBase;

public final class VersionInfo extends VersionInfoBase
{
    public static final VersionInfo INSTANCE = new VersionInfo();

    public static void main(final String[] args)
    {
        INSTANCE.doMain(args);
    }

    private VersionInfo()
    {
        super(
            "Alex Sample (private), Exampleland",
            "0.19.784",
            "alpha"
        );
    }
}
