package net.brirodor.sound.mp3.decoder;

import net.brirodor.util.VersionInfoBase;

/**
 * <p>
 * Version info and runnable main for retrieving it.
 * </p>
 */
public final
class VersionInfo extends VersionInfoBase
{
    /**
     * Created eagerly so main and any caller share one instance; the private constructor prevents
     * others.
     */
    public static final VersionInfo INSTANCE = new VersionInfo();

    /**
     * Main returning and/or printing the version info.
     *
     * @param pArguments command line arguments
     *
     * @see       #doMain(String[])
     */
    public static
    void main(String[] pArguments)
    {
        INSTANCE.doMain(pArguments);
    }


    private
    VersionInfo()
    {
        // Passes the fixed provider, version and level strings to the base, which does the
        // reporting.
        super(PROVIDER, VERSION, LEVEL);
    }


    private static final String PROVIDER = "Alex Sample (private), Switzerland";
    private static final String VERSION  = "0.19.784";
    private static final String LEVEL    = "alpha";
}
