package net.brirodor.net.ip;

/**
 * An IP protocol - representation of an interesting protocol.
 *
 */

public enum IPProtocolName
{

    /**
     * Protocol identifier for ICMP.
     */
    ICMP(net.brirodor.net.ip.IPProtocol.ICMP),

    /**
     * Protocol identifier for TCP.
     */
    TCP(net.brirodor.net.ip.IPProtocol.TCP),

    /**
     * Protocol identifier for UDP.
     */
    UDP(net.brirodor.net.ip.IPProtocol.UDP);


    /**
     * The class-specific serial version ID.
     */
    private static final long serialVersionUID = 8652167285937481780L;


    /**
     * The IP protocol number, e.g. "6".
     */
    private final int mnProtocol;


    /**
     * Creates a new IP protocol type instance.
     * The constructor is supposed to be invoked only from the embedded
     * constants defining protocols such as {@link #ICMP}.
     *
     * @param pnProtocol        the IP protocol number (for example "6")
     *
     * @see net.brirodor.net.ip.IPProtocol
     */
    private IPProtocolName(
            final int pnProtocol
    )
    {
        this.mnProtocol = pnProtocol;
    }


    /**
     * Maps a protocol number to its constant.
     *
     * @param pnProtocol        the IP protocol number
     *
     * @return the matching constant, or <code>null</code> if there is none
     */
    public static IPProtocolName fromInt(final int pnProtocol)
    {

        final IPProtocolName result;

        // Any number other than the three known protocols, for example 2, maps to null rather than
        // throwing, so callers must check for null.
        switch (pnProtocol)
        {

            case net.brirodor.net.ip.IPProtocol.ICMP:
                result = ICMP;
                break;

            case net.brirodor.net.ip.IPProtocol.TCP:
                result = TCP;
                break;

            case net.brirodor.net.ip.IPProtocol.UDP:
                result = UDP;
                break;

            default:
                result = null;
        }

        return result;
    }


    /**
     * Obtains the protocol number.
     *
     * @return the numeric protocol from 0 to 255
     *
     * @see net.brirodor.net.ip.IPProtocol
     */
    public final int toInt()
    {
        return this.mnProtocol;
    }


}
