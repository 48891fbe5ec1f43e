package net.brirodor.net.ip;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

import net.brirodor.util.CompareTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Logger;

/**
 * Standard implementation of an {@link IPAddress}.
 *
 */

public final class IPAddressImpl implements IPAddress, Serializable
{


    /**
     * The default "localhost" IP address (i.e. the address <code>127.0.0.1</code>).
     */
    public static final IPAddress LOCALHOST_ADDRESS =
        new IPAddressImpl(LOCALHOST_IP_ADDRESS_VALUE);

    /**
     * The "broadcast to all" IP address (i.e. the address <code>255.255.255.255</code>).
     */
    public static final IPAddress BROADCAST_ADDRESS =
        new IPAddressImpl(BROADCAST_IP_ADDRESS_VALUE);


    /**
     * The associated logger.
     */
    private static final Logger LOGGER =
            Logger.getLogger(IPAddressImpl.class);


    /**
     * The class-specific serial version ID.
     */
    private static final long serialVersionUID = 7448885624443785962L;


    /**
     * The actual numeric value.
     */
    private int mnIPAddress = DEFAULT_IP_ADDRESS_VALUE;


    /**
     * Creates a new IP address instance.
     */
    public IPAddressImpl()
    {
    }


    /**
     * Creates a new IP address instance.
     *
     * @param pnIPAddress       the IP address value, for example <code>0x7F000001</code>
     */
    public IPAddressImpl(
            int pnIPAddress
    )
    {
        // The int is stored as given; every 32-bit value, negative ones included, is a valid
        // address.
        fromInt(pnIPAddress);
    }


    /**
     * Creates a new IP address instance.
     *
     * @param acIPAddress       the IP address value
     *
     * @see #fromByteArray(byte[])
     */
    public IPAddressImpl(
            byte[] acIPAddress
    )
    {
        // The address is read from the first four bytes; a longer array is accepted and any
        // trailing bytes are ignored.
        fromByteArray(acIPAddress, 0);
    }


    /**
     * Creates a new IP address instance.
     *
     * @param acIPAddress       the IP address value
     * @param pnOff             the offset within the array;
     *                          the ip address is expected to be between offset and offset +3
     *
     * @see #fromByteArray(byte[], int)
     */
    public IPAddressImpl(
            byte[] acIPAddress,
            int pnOff
    )
    {
        fromByteArray(acIPAddress, pnOff);
    }


    /**
     * Creates a new IP address instance.
     *
     * @param pStrIPAddress     the IP address string representation
     *
     * @see #fromString(String)
     */
    public IPAddressImpl(
            String pStrIPAddress
    )
    {
        fromString(pStrIPAddress);
    }


    /**
     * Creates a new IP address instance.
     *
     * @param pInetIPAddress       the inet address representation
     *
     * @see #fromInetAddress(java.net.InetAddress)
     */
    public IPAddressImpl(
            InetAddress pInetIPAddress
    )
    {
        fromInetAddress(pInetIPAddress);
    }


    /**
     * Returns the internal numeric value of the IP address.
     *
     * @return the IP address, negative if the most significant
     *         address bit is set
     */
    public final int toInt()
    {
        return this.mnIPAddress;
    }


    /**
     * Sets the internal numeric value of the IP address.
     *
     * @param pnIPAddress       an integer of which all 4 bytes
     *                          hold the IP address
     */
    public final void fromInt(
            int pnIPAddress
    )
    {
        this.mnIPAddress = pnIPAddress;
    }


    /**
     * Returns the internal numeric value of the IP address.
     *
     * @return the IP address in a 4-bytes array, big-endian (MSB first)
     */
    public final byte[] toByteArray()
    {
        byte[] acIPAddress = new byte[4];
        // Bytes are taken most significant first, so 0x7F000001 becomes {127, 0, 0, 1}; values
        // above 127 appear as negative Java bytes.
        acIPAddress[0] = (byte) ((this.mnIPAddress >> 24) & 0xFF);
        acIPAddress[1] = (byte) ((this.mnIPAddress >> 16) & 0xFF);
        acIPAddress[2] = (byte) ((this.mnIPAddress >> 8) & 0xFF);
        acIPAddress[3] = (byte) (this.mnIPAddress & 0xFF);
        return acIPAddress;
    }


    /**
     * Sets the value of the IP address from the given byte array.
     *
     * @param acIPAddress the IP address in a 4-bytes array, big-endian (MSB first)
     *
     * @throws IllegalArgumentException if the IP address bytes are <code>null</code>
     *
     * @see #fromByteArray(byte[], int)
     */
    public final void fromByteArray(
            byte[] acIPAddress
    )
    {
        fromByteArray(acIPAddress, 0);
    }


    /**
     * Sets the value of the IP address from the given byte array.
     *
     * @param acIPAddress           the IP address
     * @param pnIPAddressOff       the offset, at which to position within the address;
     *                              the IP address is expected to be between
     *                              <code>offset</code> and <code>offset+3</code>
     *
     * @throws IllegalArgumentException if the IP address bytes are <code>null</code>
     *                                  or the IP address array is too small
     */
    public final void fromByteArray(
            byte[] acIPAddress,
            int pnIPAddressOff
    )
    {

        if (acIPAddress == null)
        {
            throw new IllegalArgumentException(
                    "null is no valid IP address");
        }

        // The offset is not checked for being negative, and a negative offset fails later with an
        // index exception; the message reports the array length, not the missing byte count.
        if (acIPAddress.length < pnIPAddressOff + 4)
        {
            throw new IllegalArgumentException(
                    "invalid IP address: got "
                            + acIPAddress.length
                            + " bytes instead of 4");
        }

        // Each masked shift strips the sign extension of the byte; for example {(byte)192,
        // (byte)168, 0, 1} gives 0xC0A80001, which is negative as an int.
        this.mnIPAddress =
                acIPAddress[pnIPAddressOff] << 24 & 0xFF000000 // MSB
                        | acIPAddress[pnIPAddressOff + 1] << 16 & 0xFF0000
                        | acIPAddress[pnIPAddressOff + 2] << 8 & 0xFF00
                        | acIPAddress[pnIPAddressOff + 3] & 0xFF;
    }


    /**
     * Returns the canonical dotted representation.
     *
     * @return a string representation of the IP address
     *         in the form <code>A.B.C.D</code>
     *         with <code>A, B, C</code> and <code>D</code>
     *         being decimal numbers between (and incl.) 0 and 255
     */
    public final String toString()
    {

        StringBuilder strResult = new StringBuilder();

        byte[] acIPAddress = toByteArray();

        for (int i = 0; i < 4; i++)
        {
            if (i > 0)
            {
                strResult.append('.');
            }
            // avoid sign extension - signed byte becomes zero-padded integer
            strResult.append(Integer.toString(acIPAddress[i] & 0xFF));
        }

        return strResult.toString();
    }


    /**
     * Sets the value of the IP address from a dotted string.
     *
     * @param pstrIPAddress     IP address String in the
     *                          form <code>A.B.C.D</code>
     *                          with <code>A, B, C</code> and <code>D</code>
     *                          being decimal numbers between (and incl.) 0 and 255
     *
     * @throws IllegalArgumentException if the IP address string is <code>null</code>
     *                                  or invalid
     */
    public final void fromString(
            String pstrIPAddress
    )
    {

        if (pstrIPAddress == null)
        {
            throw new IllegalArgumentException(
                    "null is no valid IP address");
        }

        // Empty trailing parts are dropped by split, so "1.2.3.4." still yields four parts and
        // parses, while "1.2.3" or "1..2.3" are rejected by the count check or the number parse.
        String[] astrIPAddressBytes = pstrIPAddress.split("\\.");

        if (astrIPAddressBytes.length != 4)
        {
            throw new IllegalArgumentException(
                    "invalid IP address: got " + astrIPAddressBytes.length
                            + " bytes instead of 4"
                            + " from string '" + pstrIPAddress + "'");
        }

        byte[] acIPAddress = new byte[4];

        for (int i = 0; i < 4; i++)
        {

            String s = astrIPAddressBytes[i];

            try
            {
                // parseInt accepts a leading plus sign and leading zeros, so "+1" and "010" both
                // read as decimal values 1 and 10.
                int value = Integer.parseInt(s);
                if (value < 0 || value > 255)
                {
                    // This is thrown inside the try block but is not a NumberFormatException, so
                    // it propagates with its own message instead of being rewrapped below.
                    throw new IllegalArgumentException(
                            "invalid IP address: byte " + i + " with value '" + s +
                                    "' has invalid value " + value + " instead of the" +
                                    " expected [0..255]");
                }
                // The cast keeps the low 8 bits, so 200 is stored as -56 and restored to 200 by
                // the masking in fromByteArray.
                acIPAddress[i] = (byte) value;
            }
            catch (NumberFormatException e)
            {
                throw new IllegalArgumentException(
                        "invalid IP address: byte " + i + " with value '" + s +
                                "' is no valid integer: " + e);
            }
        }

        fromByteArray(acIPAddress);
    }


    /**
     * Returns an InetAddress object for this IPAddress.
     * The address will be IPv4, and it's value will be the same
     * as this object's.
     *
     * @return the corresponding java.net.InetAddress value,
     *         or <code>null</code> if it could not be created
     */
    public final InetAddress toInetAddress()
    {
        try
        {
            // With an array of exactly four bytes getByAddress does no name lookup and returns an
            // IPv4 address, so the catch branch is not expected to run.
            return InetAddress.getByAddress(toByteArray());
        }
        catch (UnknownHostException e)
        {
            // should never happen
            LOGGER.warn("unexpected exception when transforming IP address", e);
            return null;
        }
    }


    /**
     * Sets the value of the IP address from a {@link java.net.InetAddress}.
     *
     * @param inetAddress     the InetAddress value
     *
     * @throws IllegalArgumentException if the InetAddress is <code>null</code>
     *                                  or invalid
     */
    public final void fromInetAddress(
            InetAddress inetAddress
    )
    {

        if (inetAddress == null)
        {
            throw new IllegalArgumentException(
                    "null is no valid IP address");
        }

        byte[] acIPAddress = inetAddress.getAddress();

        // IPv6 addresses (16 bytes) are rejected instead of being truncated to their first four
        // bytes.
        if (acIPAddress.length != 4)
        {
            throw new IllegalArgumentException(
                    "no valid IPv4 address: " + inetAddress);
        }

        fromByteArray(acIPAddress);
    }


    /**
     * Compares this IP address with another one.
     *
     * @param that      the other object for the comparison, or
     *                  <code>null</code>
     *
     * @return a negative integer if this object is less than the
     *         specified object, zero if this object is equal to
     *         the specified object, or a positive integer if this object
     *         is greater than the specified object
     */
    public final int compareTo(
            IPAddress that
    )
    {

        int nResult;

        if (this == that)
        {
            nResult = 0;
        }
        else if (that == null)
        {
            nResult = 1;
        }
        else
        {
            // The other side is read through toInt, so any IPAddress implementation can be
            // compared, not only this class.
            nResult = compareAddress(that);
        }

        return nResult;
    }


    /**
     * Compares this object with another IPAddress.
     * The algorithm is as such that normal IP addresses
     * (first byte non-negative, i.e. < 128) are "lower" than
     * an IP address with the first byte being negative
     * (i.e. > = 128, highest-order bit set), i.e. the addresses
     * are compared as unsigned values.
     *
     * @param that      the other object for the comparison
     *                  (<b>must</b> be different, i.e. not the same reference)
     *
     * @return  an integer, specifying the order of this object
     *          compared to <code>that</code> object
     */
    private int compareAddress(
            final IPAddress that
    )
    {
        final int nThat = that.toInt();

        final int nResult;

        if (this.mnIPAddress == nThat)
        {
            nResult = 0;
        }
        else
        {
            final boolean bNegative = this.mnIPAddress < 0;
            final boolean bNegativeThat = nThat < 0;

            // Same sign means plain signed comparison already matches unsigned order.
            if (bNegative == bNegativeThat)
            {
                // no differences - compare numerically
                nResult = CompareTool.compare(this.mnIPAddress, nThat);
            }
            else
            {
                // negative is "greater" than non-negative
                nResult = bNegative ? 1 : -1;
            }
        }

        return nResult;
    }


    /**
     * Tests this object for equality with another object.
     * This method retrieves the object to compare to and then
     * dispatches to {@link #isEqual}.
     *
     * @param that      the object for equality testing
     * @return  <code>true</code> if both objects are equal,
     *          <code>false</code> otherwise
     */
    public final boolean equals(
            final Object that
    )
    {

        boolean bResult;

        if (that == this)
        {
            bResult = true;
        }
        else
        {
            // Only this exact class is considered equal, so another IPAddress implementation with
            // the same value is not equal even though compareTo returns 0 for it.
            if (that == null || this.getClass() != that.getClass())
            {
                bResult = false;
            }
            else
            {
                bResult = isEqual(that);
            }
        }

        return bResult;
    }


    /**
     * Returns whether this object is equal to another object.
     * This method is called only if some conditions of equality
     * are already met:
     * <ul>
     * <li> the arguments are not <code>null</code>
     * </li><li> the object is not compared to itself
     * </li><li> the classes of the two objects are identical
     * </li></ul>
     *
     * @param that      the object for equality testing, never <code>null</code>
     *                  nor the reference to this, and will have the same class
     *                  as this object
     *
     * @return  <code>true</code> if the other object is equal,
     *          <code>false</code> otherwise
     */
    protected boolean isEqual(final Object that)
    {
        IPAddressImpl thatImpl = (IPAddressImpl) that;
        return EqualTool.equals(this.mnIPAddress, thatImpl.mnIPAddress);
    }


    /**
     * Obtains a hash code for indexing in a collection.
     * This method includes the class and dispatches to {@link #computeHashCode}
     * for actually computing the custom hash code.
     *
     * @return hash code for this object, may be any value
     */
    public final int hashCode()
    {
        return HashTool.combine(this.getClass().hashCode(), computeHashCode());
    }


    /**
     * Computes the hash code from the numeric IP address value.
     *
     * @return  a hash code specific to this class
     */
    protected int computeHashCode()
    {
        return HashTool.compute(this.mnIPAddress);
    }


}
