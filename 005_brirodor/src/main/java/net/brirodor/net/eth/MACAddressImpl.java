package net.brirodor.net.eth;

import java.io.Serializable;

import net.brirodor.util.CompareTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/** Implementation of MACAddress.
 * 
 * @see MACAddress
 */
public final class MACAddressImpl implements MACAddress, Serializable
{
	/** Broadcast address (ff:ff:ff:ff:ff:ff = {@link MACAddress#MAX_POSSIBLE_MAC_ADDRESS_VALUE}). */
	public static final MACAddress	BROADCAST_ADDRESS	= new MACAddressImpl(MAX_POSSIBLE_MAC_ADDRESS_VALUE);
	
	
	
	
	
	/** JDK serial version id. */
	private static final long	serialVersionUID	= -5751269531681877316L;
	
	
	/** Address in numeric form. */
	private long mnMACAddress = DEFAULT_MAC_ADDRESS_VALUE;
	
	
	
	/** Create a new instance. */
	public MACAddressImpl()
	{}
	
	
	
	/** Create a new instance.
	 * 
	 * @param pnMACAddress MAC address to initialize instance with.
	 */
	public MACAddressImpl(long pnMACAddress)
	{
		// Throws IllegalArgumentException for values outside the 48-bit range.
		fromLong(pnMACAddress);
	}
	
	
	
	/** Create a new instance.
	 * 
	 * @param pMACAddress array of MAC address bytes.
	 */
	public MACAddressImpl(byte[] pMACAddress)
	{
		fromByteArray(pMACAddress, 0);
	}
	
	
	/** Create a new instance.
	 * 
	 * @param pMACAddress array of MAC address bytes.
	 * @param pnOffset first byte of MAC address inside of array.
	 */
	public MACAddressImpl(byte[] pMACAddress, int pnOffset)
	{
		fromByteArray(pMACAddress, pnOffset);
	}
	
	
	
	/** Create a new instance.
	 * 
	 * @param pMACAddress string with hex'es of MAC address.
	 */
	public MACAddressImpl(String pMACAddress)
	{
		fromString(pMACAddress);
	}
	
	
	
	@Override
	public final long toLong()
	{
		// Always within 0 to 0xffffffffffff, since every setter checks or masks to 48 bits.
		return mnMACAddress;
	}
	
	
	
	/** Initialize instance from numeric presentation of MAC address.
	 * 
	 * @param pnMACAddress MAC address to initialize instance with.
	 */
	public final void fromLong(long pnMACAddress)
	{
		if (pnMACAddress < MACAddress.MIN_POSSIBLE_MAC_ADDRESS_VALUE)
		{
			throw new IllegalArgumentException(
				"value too small for a MAC address: " + pnMACAddress);
		}
		else if (pnMACAddress > MACAddress.MAX_POSSIBLE_MAC_ADDRESS_VALUE)
		{
			throw new IllegalArgumentException(
				"value too large for a MAC address: " + pnMACAddress);
		}
		else // valid input
		{
			mnMACAddress = pnMACAddress;
		} // valid input
	}
	
	
	
	@Override
	public final byte[] toByteArray()
	{
		final byte[] lAddress = new byte[6];
		
		// Most significant byte first; e.g. 0x0A0B0C0D0E0F gives 0A 0B 0C 0D 0E 0F.
		lAddress[0] = (byte) ((mnMACAddress >> 40) & 0xff);
		lAddress[1] = (byte) ((mnMACAddress >> 32) & 0xff);
		lAddress[2] = (byte) ((mnMACAddress >> 24) & 0xff);
		
		lAddress[3] = (byte) ((mnMACAddress >> 16) & 0xff);
		lAddress[4] = (byte) ((mnMACAddress >> 8) & 0xff);
		lAddress[5] = (byte) (mnMACAddress & 0xff);
		
		return lAddress;
	}
	
	
	
	/** Initialize instance from byte-arrary presentation of MAC address.
	 * 
	 * @param pMACAddress MAC address to initialize instance with.
	 */
	public final void fromByteArray(byte[] pMACAddress)
	{
		fromByteArray(pMACAddress, 0);
	}
	
	
	
	/** Initialize instance from byte-arrary presentation of MAC address.
	 * 
	 * @param pMACAddress MAC address array to initialize instance with.
	 * @param pnBufferOffset first byte of MAC address inside array.
	 */
	public final void fromByteArray(byte[] pMACAddress, int pnBufferOffset)
	{
		if (pMACAddress == null)
		{
			throw new IllegalArgumentException("null is no valid MAC address");
		}
		else if (pMACAddress.length < pnBufferOffset + 6)
		{
			throw new IllegalArgumentException(
				"invalid MAC address: got " + pMACAddress.length + " bytes instead of 6");
		}
		else // input seems ok
		{
			// Each byte is masked after widening so sign extension of negative bytes cannot spill
			// into higher bits.
			mnMACAddress = 0x0000ffffffffffffL &
				((((long) pMACAddress[pnBufferOffset]) << 40) & 0x0000ff0000000000L)
				| ((((long) pMACAddress[pnBufferOffset + 1]) << 32) & 0x000000ff00000000L)
				| ((((long) pMACAddress[pnBufferOffset + 2]) << 24) & 0x00000000ff000000L)
				|
				((((long) pMACAddress[pnBufferOffset + 3]) << 16) & 0x0000000000ff0000L)
				| ((((long) pMACAddress[pnBufferOffset + 4]) << 8) & 0x000000000000ff00L)
				| (((long) pMACAddress[pnBufferOffset + 5]) & 0x00000000000000ffL);
		} // input seems ok
	}
	
	
	
	@Override
	public final String toString()
	{
		final StringBuilder lsAddress = new StringBuilder();
		
		final byte[] lAddressAsHex = toByteArray();
		
		for (int i = 0; i < 6; i++)
		{
			if (i > 0)
			{
				lsAddress.append(':');
			} // colon needed
			
			final String lsByteAsHex = Integer.toHexString(lAddressAsHex[i] & 0x000000ff);
			
			// Pads single-digit hex so every byte prints as two lowercase digits, e.g. 0a.
			if (lsByteAsHex.length() < 2)
			{
				lsAddress.append('0');
			} // add leading zero
			
			lsAddress.append(lsByteAsHex);
		} // add each byte of address
		
		return lsAddress.toString();
	}
	
	
	
	
	/** Initialize instance from string-presentation of MAC address.
	 * 
	 * @param pMACAddress MAC address string to initialize instance with.
	 */
	public final void fromString(String pMACAddress)
	{
		if (pMACAddress == null)
		{
			throw new IllegalArgumentException("null is no valid MAC address");
		}
		else // input seems ok
		{
			// Accepts colon or dash as separator; mixed separators within one string also split.
			final String[] lAddressBytes = pMACAddress.split("(\\:|\\-)");
			
			
			// Empty fields from doubled or trailing separators change the count or fail the length
			// check below.
			if (lAddressBytes.length != 6)
			{
				throw new IllegalArgumentException(
					"invalid MAC address: got " + lAddressBytes.length + " bytes instead of 6");
			} // not exactly 6 bytes
			else // 6 bytes, expected length
			{
				final byte[] lBytes = new byte[6];
				
				for (int i = 0; i < 6; i++) // only exactly 6
				{
					// Exactly two hex digits per byte, so "a:..." is rejected where "0a:..." is
					// accepted.
					if (lAddressBytes[i].length() != 2)
					{
						throw new IllegalArgumentException(
							"invalid MAC address: byte " + i +
								" with value '" + lAddressBytes[i] +
								"' has invalid length " + lAddressBytes[i].length() +
								" instead of the expected 2");
					} // not exactly 2 chars per byte
					else // 2 chars per byte, as expected
					{
						try
						{
							// Two hex digits give 0 to 255; the byte cast keeps the low 8 bits.
							lBytes[i] = (byte) Integer.parseInt(lAddressBytes[i], 16);
						} // convert byte-hex to binary
						catch (NumberFormatException e)
						{
							throw new IllegalArgumentException(
								"invalid MAC address: byte " + i +
									" with value '" + lAddressBytes[i] +
									"' is no valid hex byte: " + e);
						} // convert byte-hex to binary
					} // 2 chars per byte, as expected
				} // only exactly 6
				
				fromByteArray(lBytes);
			} // 6 bytes, expected length
		} // input seems ok
	}
	
	
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public final int compareTo(MACAddress pWith)
	{
		int	lnResult;
		
		if (this == pWith)
		{
			lnResult = 0;
		} // same instance
		else if (pWith == null)
		{
			// Null sorts before every address.
			lnResult = 1;
		} // invalid comparison object
		else // valid comparison object
		{
			lnResult = compareToAddress(pWith);
		} // valid comparison object
		
		return lnResult;
	}
	
	
	/** Compare {@code this} instance to another address.
	 * 
	 * <p>The {@code MACAddressImpl.compareTo(MACAddress)} method already takes care of all of the typical
	 * comparison specialties such as null-argument and same-reference cases.
	 * 
	 * @param pWith Reference address to compare {@code this} instance to.
	 * 
	 * @return {@code 0} iff {@code this} instance is equal to the reference address. Negative value if {@code this} instance needs to sort before the reference address; else positive value.
	 * 
	 * @see #compareTo(MACAddress)
	 */
	private int compareToAddress(MACAddress pWith)
	{
		final long	lnThis = this.toLong();
		final long	lnWith = pWith.toLong();
		
		final int	lnResult;
		
		if (lnThis == lnWith)
		{
			lnResult = 0;
		} // equal
		else // non-equal addresses
		{
			// Stored values stay within 48 bits and are never negative, so in practice only the
			// same-sign branch runs.
			final boolean	lbThisIsNegative = (lnThis < 0);
			final boolean	lbWithIsNegative = (lnWith < 0);
			
			if (lbThisIsNegative == lbWithIsNegative)
			{
				lnResult = CompareTool.compare(lnThis, lnWith);
			} // equal sign (both negative or both positive)
			else // sign mismatch
			{
				if (lbThisIsNegative)
				{
					lnResult = 1;
				} // this is negative
				else // this is positive
				{
					lnResult = -1;
				} // this is positive
			} // sign mismatch
		}
		
		return lnResult;
	}
	
	
	
	@Override
	public final boolean equals(Object pWith)
	{
		boolean lbEqual;
		
		if (pWith == this)
		{
			lbEqual = true;
		} // same instance
		else if ((pWith != null) && (this.getClass() == pWith.getClass()))
		{
			lbEqual = isEqual(pWith);
		} // equal class; equal content?
		else // class mismatch
		{
			lbEqual = false;
		} // class mismatch
		
		return lbEqual;
	}
	
	
	
	/** Check if given object and {@code this} instance are equal.
	 * 
	 * @param pWith Reference object to compare {@code this} instance to.
	 * 
	 * @return {@code true} iff the given object and {@code this} instance are equal.
	 * 
	 * @see #equals(Object)
	 * @see #compareTo(MACAddress)
	 */
	protected boolean isEqual(Object pWith)
	{
		final MACAddressImpl lWith = (MACAddressImpl) pWith;
		// Only the numeric value counts; equals requires the exact same class, unlike compareTo.
		return EqualTool.equals(this.mnMACAddress, lWith.mnMACAddress);
	}
	
	
	
	@Override
	public final int hashCode()
	{
		return HashTool.combine(
			this.getClass().hashCode(),
			computeHashCode());
	}
	
	
	
	/** Compute hash-code for {@code this} instance.
	 * 
	 * @return computed hash-code value.
	 * 
	 * @see #hashCode()
	 */
	protected int computeHashCode()
	{
		return HashTool.compute(this.mnMACAddress);
	}
}
