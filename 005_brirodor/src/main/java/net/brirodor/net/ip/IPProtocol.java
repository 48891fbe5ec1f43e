package net.brirodor.net.ip;

/**
 * The IP protocol numbers.
 * The actual interesting IP protocols are encoded in
 * the enum {@link IPProtocolName}.
 *
 */

public final class IPProtocol
{

    public static final int ICMP = 1;
    public static final int TCP = 6;
    public static final int UDP = 17;

    /**
     * Protocol numbers come from a one-byte header field, giving the range 0 to 255.
     */
    public static final int MINIMUM_PROTOCOL = 0;
    public static final int MAXIMUM_PROTOCOL = 255;


    /**
     * Prevents any instances from being generated.
     */
    private IPProtocol()
    {
    }


}
