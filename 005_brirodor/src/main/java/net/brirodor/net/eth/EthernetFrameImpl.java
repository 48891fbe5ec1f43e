package net.brirodor.net.eth;

import java.io.Serializable;
import java.util.zip.CRC32;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/** Implementation of EthernetFrame.
 * 
 * @see EthernetFrame
 */
public final class EthernetFrameImpl implements EthernetFrame, Duplicatable<EthernetFrameImpl>, Serializable
{
	/**
	 * Length of the destination MAC (6), source MAC (6) and the 2-byte type/length field that
	 * precede the payload.
	 */
	public static final int	MAC_HEADER_LENGTH	= 14;
	
	/**
	 * Size of the optional trailing frame check sequence, read big-endian by readFrameCRC.
	 */
	public static final int	CRC_FIELD_LENGTH	= 4;
	
	
	
	/** JDK serial version id. */
	private static final long serialVersionUID = 3343588216292993075L;
	
	
	
	
	
	/** Raw main frame data. */
	private final byte[] mRawData;
	
	/** Offset to the first byte of the ethernet (802.3) frame. */
	private final int mnFrameOffset;
	
	/** Actual length of frame. */
	private final int mnFrameLength;
	
	/** True if there is a CRC value following the actual ethernet frame. */
	private final boolean mbHasFrameCRC;
	
	
	
	
	
	/** True if frame has been parsed. */
	private transient boolean mbParsed;
	
	
	/** Frame valid if {@code true}. */
	private transient boolean mbValid;
	
	/** Source MAC. */
	private transient MACAddress mSourceAddress;
	
	/** Destination MAC. */
	private transient MACAddress mDestinationAddress;
	
	/** Ethernet frame type. */
	private transient EthernetFrameType mFrameType;
	
	/** Sub protocol identifier. May be {@link EthernetFrameSubProtocolType#Unknown unknown}, if the frame type is not {@link EthernetFrameType#Ethernet_II Ethernet II}. */
	private transient EthernetFrameSubProtocolType mSubProtocol;
	
	
	
	
	
	/** Create a new instance.
	 * 
	 * @param pRawData One frame of raw packet data.
	 */
	public EthernetFrameImpl(byte pRawData[])
	{
		// Assumes no trailing CRC, so all bytes past the header count as payload.
		this(pRawData, false);
	}


	/** Create a new instance.
	 * 
	 * @param pRawData One frame of raw packet data.
	 * @param pbHasFrameCRC True if there is a CRC value following the ethernet frame.
	 */
	public EthernetFrameImpl(byte pRawData[], boolean pbHasFrameCRC)
	{
		// The array is kept, not copied, so later changes to it are seen after
		// invalidateCachedInfo.
		this.mRawData = ArgumentTool.nonNullArgument(pRawData, "pRawData");
		
		// Offset 0 and full array length: the whole array is taken as one frame.
		mnFrameOffset = 0;
		mnFrameLength = mRawData.length;
		
		mbHasFrameCRC = pbHasFrameCRC;
	}
	
	
	/** Create a new instance.
	 * 
	 * @param pRawData One frame of raw packet data.
	 * @param pnFrameOffset Offset to the first byte of the ethernet (802.3) frame.
	 * @param pnFrameLength Actual length of frame.
	 */
	public EthernetFrameImpl(byte pRawData[], int pnFrameOffset, int pnFrameLength)
	{
		this(pRawData, pnFrameOffset, pnFrameLength, false);
	}
	
	
	/** Create a new instance.
	 * 
	 * @param pRawData One frame of raw packet data.
	 * @param pnFrameOffset Offset to the first byte of the ethernet (802.3) frame.
	 * @param pnFrameLength Actual length of frame.
	 * @param pbHasFrameCRC True if there is a CRC value following the ethernet frame.
	 */
	public EthernetFrameImpl(byte pRawData[], int pnFrameOffset, int pnFrameLength, boolean pbHasFrameCRC)
	{
		this.mRawData = ArgumentTool.nonNullArgument(pRawData, "pRawData");
		
		// Offset may equal the array length, which gives an empty frame that parses as invalid.
		mnFrameOffset = ArgumentTool.valueInRange(pnFrameOffset, 0, mRawData.length, "pnFrameOffset");
		// Frame must fit in the array from the offset on; e.g. 60-byte array at offset 10 allows
		// at most 50.
		mnFrameLength = ArgumentTool.valueInRange(pnFrameLength, 0, mRawData.length - mnFrameOffset, "pnFrameLength");
		
		mbHasFrameCRC = pbHasFrameCRC;
	}
	
	
	/** Create a new instance, copying data from the given prototype.
	 * 
	 * @param pCopy Prototype EthernetFrame instance to copy data from.
	 */
	public EthernetFrameImpl(EthernetFrameImpl pCopy)
	{
		// The raw array is shared with the prototype; parsed state is not copied and is rebuilt on
		// first access.
		this.mRawData = ArgumentTool.nonNullArgument(pCopy, "pCopy").mRawData;
		
		mnFrameOffset = pCopy.mnFrameOffset;
		mnFrameLength = pCopy.mnFrameLength;
		
		mbHasFrameCRC = pCopy.mbHasFrameCRC;
	}
	
	
	
	/* (non-Javadoc)
	 * @see net.brirodor.util.Duplicatable#duplicate()
	 */
	@Override
	public EthernetFrameImpl duplicate()
	{
		return DuplicateTool.checkDuplicated(this, new EthernetFrameImpl(this));
	}
	
	
	
	/* (non-Javadoc)
	 * @see net.brirodor.net.eth.EthernetFrame#hasFrameCRC()
	 */
	@Override
	public final boolean hasFrameCRC()
	{
		return mbHasFrameCRC;
	}
	
	
	
	/* (non-Javadoc)
	 * @see net.brirodor.net.eth.EthernetFrame#isValid()
	 */
	@Override
	public final boolean isValid()
	{
		final EthernetFrameImpl lThis = ensureParsed();
		
		return lThis.mbValid;
	}
	
	
	
	/** Invalidate cached information.
	 */
	public final void invalidateCachedInfo()
	{
		// Forces the next accessor to parse again, for when the shared raw array has been changed.
		mbParsed = false;
	}
	
	
	
	/* (non-Javadoc)
	 * @see net.brirodor.net.eth.EthernetFrame#copyFrame()
	 */
	@Override
	public final byte[] copyFrame()
	{
		final byte[] lFrame = new byte[mnFrameLength];
		
		System.arraycopy(mRawData, mnFrameOffset, lFrame, 0, mnFrameLength);
		
		return lFrame;
	}
	
	
	
	/* (non-Javadoc)
	 * @see net.brirodor.net.eth.EthernetFrame#getFramePayloadOffset()
	 */
	@Override
	public final int getFramePayloadOffset()
	{
		final EthernetFrameImpl lThis = ensureParsed();
		
		// Invalid frames report offset 0 and their full length, so payload covers the whole frame.
		return (lThis.mbValid ? mnFrameOffset + MAC_HEADER_LENGTH : 0);
	}
	
	
	
	/* (non-Javadoc)
	 * @see net.brirodor.net.eth.EthernetFrame#getFramePayloadLength()
	 */
	@Override
	public final int getFramePayloadLength()
	{
		final EthernetFrameImpl lThis = ensureParsed();
		
		// Example: 64-byte frame with CRC gives 64 - (14 + 4) = 46 payload bytes.
		return (lThis.mbValid ? mnFrameLength - getNonPayloadLength() : mnFrameLength);
	}
	
	
	
	/* (non-Javadoc)
	 * @see net.brirodor.net.eth.EthernetFrame#copyFramePayload()
	 */
	@Override
	public final byte[] copyFramePayload()
	{
		final EthernetFrameImpl lThis = ensureParsed();
		
		if (lThis.mbValid)
		{
			final int lnPayloadLength = mnFrameLength - getNonPayloadLength();
			
			final byte[] lPayload = new byte[lnPayloadLength];
			
			// Payload starts right after the header and stops before the CRC when one is present.
			System.arraycopy(mRawData, mnFrameOffset + MAC_HEADER_LENGTH, lPayload, 0, lnPayloadLength);
			
			return lPayload;
		} // frame ok?
		else // frame not ok
		{
			return copyFrame();
		} // frame not ok
	}
	
	
	/** Header length plus optional CRC field length. */
	private int getNonPayloadLength()
	{
		return MAC_HEADER_LENGTH + (mbHasFrameCRC ? CRC_FIELD_LENGTH : 0);
	}
	
	
	
	/* (non-Javadoc)
	 * @see net.brirodor.net.eth.EthernetFrame#getSourceAddress()
	 */
	@Override
	public final MACAddress getSourceAddress()
	{
		final EthernetFrameImpl lThis = ensureParsed();
		
		return lThis.mSourceAddress;
	}
	
	
	
	/* (non-Javadoc)
	 * @see net.brirodor.net.eth.EthernetFrame#getDestinationAddress()
	 */
	@Override
	public final MACAddress getDestinationAddress()
	{
		final EthernetFrameImpl lThis = ensureParsed();
		
		return lThis.mDestinationAddress;
	}
	
	
	
	/* (non-Javadoc)
	 * @see net.brirodor.net.eth.EthernetFrame#getFrameType()
	 */
	@Override
	public final EthernetFrameType getFrameType()
	{
		final EthernetFrameImpl lThis = ensureParsed();
		
		return lThis.mFrameType;
	}
	
	
	
	/* (non-Javadoc)
	 * @see net.brirodor.net.eth.EthernetFrame#getSubProtocolIdentifier()
	 */
	@Override
	public final EthernetFrameSubProtocolType getSubProtocolIdentifier()
	{
		final EthernetFrameImpl lThis = ensureParsed();
		
		return lThis.mSubProtocol;
	}
	
	
	
	
	
	
	/** Ensure frame data has been parsed.
	 *
	 * @return {@code this}
	 */
	private EthernetFrameImpl ensureParsed()
	{
		if (!mbParsed)
		{
			parse();
		}
		
		return this;
	}
	
	
	
	
	/** Parse frame data.
	 */
	private void parse()
	{
		// Parsing runs once; all derived fields remain from the last pass until invalidated.
		if (!mbParsed)
		{
			if (mRawData != null)
			{
				// Too-short frames keep mbValid false and leave addresses and types null.
				if (mnFrameLength < getNonPayloadLength())
				{
					// frame already invalid
				} // frame too small
				else // frame valid so far
				{
					// Set first and cleared by any failed check below, so each check can only
					// invalidate.
					mbValid = true;
					
					mDestinationAddress = new MACAddressImpl(mRawData, mnFrameOffset);
					// Destination comes first in the header, the source follows at byte 6.
					mSourceAddress = new MACAddressImpl(mRawData, mnFrameOffset + 6);
					
					// Big-endian 16-bit value from header bytes 12 and 13, always 0 to 65535.
					final int lnProtocol = 0xffff & (((mRawData[mnFrameOffset + 12] << 8) & 0x0000ff00) | (mRawData[mnFrameOffset + 13] & 0x000000ff));
					
					// Looked up even for 802.3 frames; a length value there matches no known type
					// and gives Unknown.
					mSubProtocol = lookupSubProtocol(lnProtocol);
					
					// Values up to 1500 are a payload length, not a protocol id.
					if ((0 <= lnProtocol) && (lnProtocol <= 1500))
					{
						mFrameType = EthernetFrameType.IEEE_802_3;
						
						// A length that passes the payload bytes (after the header, before any CRC)
						// marks the frame invalid.
						if (lnProtocol > (mnFrameLength - getNonPayloadLength())) // 802.3 length field has invalid value?
						{
							mbValid = false;
						} // 802.3 length field has invalid value?
					} // IEEE 802.3?
					else if (lnProtocol >= 0x0600)
					{
						mFrameType = EthernetFrameType.Ethernet_II;
					} // Ethernet II format?
					else // protocol field has invalid value
					{
						mbValid = false;
					} // protocol field has invalid value
					
					
					// CRC is checked only when the caller said one is present; a mismatch
					// invalidates even a well-formed header.
					if (mbHasFrameCRC && (readFrameCRC() != computeCRC32()))
					{
						mbValid = false;
					}
				} // frame valid so far
			} // have data
			
			mbParsed = true;
		} // not parsed
	}
	
	
	/** Compute the CRC-32 using frame-data, with the leading four bytes of each address inverted.
	 * 
	 * @return computed CRC value.
	 */
	private long computeCRC32()
	{
		final CRC32	lCRC = new CRC32();
		
		// Frames of 16 bytes or fewer leave the CRC empty and return its initial value.
		if (mnFrameLength > MAC_HEADER_LENGTH + 2)
		{
			// The 12 address bytes are copied so the inversion does not touch the shared raw data.
			final byte[] lTemp = new byte[MAC_HEADER_LENGTH - 2]; // only header without payload-length field
			
			System.arraycopy(mRawData, mnFrameOffset, lTemp, 0, MAC_HEADER_LENGTH - 2);
			
			lTemp[0] = (byte) (~lTemp[0] & 0xff);
			lTemp[1] = (byte) (~lTemp[1] & 0xff);
			lTemp[2] = (byte) (~lTemp[2] & 0xff);
			lTemp[3] = (byte) (~lTemp[3] & 0xff);
			
			lTemp[6] = (byte) (~lTemp[6] & 0xff);
			lTemp[7] = (byte) (~lTemp[7] & 0xff);
			lTemp[8] = (byte) (~lTemp[8] & 0xff);
			lTemp[9] = (byte) (~lTemp[9] & 0xff);
			
			lCRC.update(lTemp);
			
			// Resumes at byte 12, so the type/length field and the rest of the frame go in after
			// the altered addresses.
			lCRC.update(mRawData, mnFrameOffset + MAC_HEADER_LENGTH - 2, mnFrameLength - (MAC_HEADER_LENGTH + 2));
		} // packet large enough
		
		return lCRC.getValue();
	}
	
	
	/** Read actual CRC-value from frame data.
	 * 
	 * @return actual CRC-value from the frame's data.
	 */
	private long readFrameCRC()
	{
		long	lnCRC = -1L;
		
		// Needs at least four bytes; shorter frames return -1, which never equals a 32-bit CRC
		// value.
		if (mnFrameLength > CRC_FIELD_LENGTH)
		{
			final int	lnBaseIndex = mnFrameOffset + mnFrameLength;
			
			final int	ln3 = 0x000000ff & mRawData[lnBaseIndex - 1];
			final int	ln2 = 0x000000ff & mRawData[lnBaseIndex - 2];
			final int	ln1 = 0x000000ff & mRawData[lnBaseIndex - 3];
			final int	ln0 = 0x000000ff & mRawData[lnBaseIndex - 4];
			
			// Last four bytes read big-endian and masked to an unsigned 32-bit value for
			// comparison with CRC32.getValue().
			lnCRC = 0x00000000ffffffffL & ((ln0 << 24) | (ln1 << 16) | (ln2 << 8) | ln3);
		}
		
		
		return lnCRC;
	}
	
	
	
	/** Lookup sub protocol of ethernet frame (valid only if protocol field >= 0x0600).
	 * 
	 * @param pnSubProtocol Protocol id of frame.
	 * 
	 * @return sub protocol type.
	 */
	private static EthernetFrameSubProtocolType lookupSubProtocol(int pnSubProtocol)
	{
		EthernetFrameSubProtocolType lResult = EthernetFrameSubProtocolType.Unknown;
		
		switch (pnSubProtocol)
		{
			case 0x0800:
				lResult = EthernetFrameSubProtocolType.IP_V4;
				break;
			
			case 0x0806:
				lResult = EthernetFrameSubProtocolType.ARP;
				break;
			
			case 0x8035:
				lResult = EthernetFrameSubProtocolType.RARP;
				break;
			
			case 0x809b:
				lResult = EthernetFrameSubProtocolType.AppleEthertalk;
				break;
			
			case 0x80f3:
				lResult = EthernetFrameSubProtocolType.AppleARP;
				break;
			
			case 0x8100:
				lResult = EthernetFrameSubProtocolType.VLAN_Tag;
				break;
			
			case 0x8137:
				lResult = EthernetFrameSubProtocolType.Novell_IPX;
				break;
			
			case 0x8138:
				lResult = EthernetFrameSubProtocolType.Novell;
				break;
			
			case 0x86dd:
				lResult = EthernetFrameSubProtocolType.IP_V6;
				break;
			
			default:
				break;
		}
		
		return lResult;
	}
	
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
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
	 * <p>The {@code EthernetFrameImpl} and {@code MACAddressImpl} classes implement their equality such that,
	 * if two frames are equal, their sources and their destinations must also be equal.
	 * 
	 * @param pWith Reference object to compare {@code this} instance to.
	 * 
	 * @return {@code true} iff the given object and {@code this} instance are equal.
	 * 
	 * @see #equals(Object)
	 */
	protected boolean isEqual(Object pWith)
	{
		final EthernetFrameImpl lWith = (EthernetFrameImpl) pWith;
		
		// Equality uses raw frame bytes and CRC flag only, never parsed state, so it holds before
		// parsing.
		return	EqualTool.equals(this.mnFrameLength, lWith.mnFrameLength) &&
				EqualTool.equals(
					this.mRawData, this.mnFrameOffset, this.mnFrameLength,
					lWith.mRawData, lWith.mnFrameOffset, lWith.mnFrameLength) &&
				EqualTool.equals(this.mbHasFrameCRC, lWith.mbHasFrameCRC);
	}
	
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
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
		// Hashes the same fields isEqual compares, keeping hashCode consistent with equals.
		return HashTool.combine(
			HashTool.compute(this.mRawData, this.mnFrameOffset, this.mnFrameLength),
			HashTool.compute(this.mbHasFrameCRC));
	}
	
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		String lsResult;
		
		// Does not parse on demand; shows only what an earlier accessor call has filled in.
		if (mbParsed)
		{
			final StringBuilder lResult = new StringBuilder();
			
			lResult.append("eth-frame: ");
			lResult.append(mbValid ? "valid" : "invalid");
			lResult.append(", src: ");
			lResult.append(mSourceAddress);
			lResult.append(", dst: ");
			lResult.append(mDestinationAddress);
			lResult.append(", type: ");
			lResult.append(mFrameType);
			
			if (mFrameType == EthernetFrameType.Ethernet_II)
			{
				lResult.append(", proto: ");
				lResult.append(mSubProtocol);
			}
			
			lsResult = lResult.toString();
		} // have info
		else // no info
		{
			lsResult = "eth-frame: unparsed";
		} // no info
		
		return lsResult;
	}
}
