package net.brirodor.net.ip;

import java.net.InetAddress;

/**
 * Representation of an IP-address.
 *
 */

public interface IPAddress extends Comparable<IPAddress>
{

    /**
     * The 32-bit IP address value indicating a "broadcast to all" address.
     *
     * @see #BROADCAST_IP_ADDRESS_STRING
     */
    int BROADCAST_IP_ADDRESS_VALUE = 0xFFFFFFFF;

    /**
     * The dotted string representation of the IP address to be used for
     * "broadcast to all".
     *
     * @see #BROADCAST_IP_ADDRESS_VALUE
     */
    String BROADCAST_IP_ADDRESS_STRING = "255.255.255.255";

    /**
     * The 32-bit reserved IP address value indicating "this host".
     *
     * @see #LOCALHOST_IP_ADDRESS_STRING
     */
    int LOCALHOST_IP_ADDRESS_VALUE = 0x7F000001;

    /**
     * The dotted string representation of the IP address to be used for
     * indicating the <b>localhost</b>.
     *
     * @see #LOCALHOST_IP_ADDRESS_VALUE
     */
    String LOCALHOST_IP_ADDRESS_STRING = "127.0.0.1";


    /**
     * The 32-bit IP address value indicating the default address,
     * which is the localhost.
     *
     * @see #DEFAULT_IP_ADDRESS_STRING
     */
    int DEFAULT_IP_ADDRESS_VALUE = LOCALHOST_IP_ADDRESS_VALUE;

    /**
     * The dotted string representation of the IP address to be used for
     * indicating the <b>default</b>.
     * This is similar to {@link #LOCALHOST_IP_ADDRESS_STRING}.
     *
     * @see #DEFAULT_IP_ADDRESS_VALUE
     */
    String DEFAULT_IP_ADDRESS_STRING = LOCALHOST_IP_ADDRESS_STRING;

    /**
     * Returns the IP address as an integer.
     *
     * @return the IP address, encoded in all 4 bytes of an integer
     *         (the resulting <code>int</code>
     *         inevitably becomes negative if the most significant
     *         IP address bit is set)
     */
    public int toInt();


    /**
     * Returns the IP address as an array of 4 bytes.
     *
     * @return the IP address, encoded in a byte array of size 4
     *         and bytes in big-endian order
     */
    public byte[] toByteArray();


    /**
     * Returns the canonical dotted representation.
     *
     * @return a string representation of the IP address
     *         in the form <code>A.B.C.D</code>
     *         with <code>A, B, C</code> and <code>D</code>
     *         being decimal numbers between (and incl.) 0 and 255
     */
    public String toString();


    /**
     * Returns an InetAddress object for this IPAddress.
     * The address will be IPv4, and it's value will be the same
     * as this object's.
     *
     * @return the corresponding java.net.InetAddress value
     */
    public InetAddress toInetAddress();


}
