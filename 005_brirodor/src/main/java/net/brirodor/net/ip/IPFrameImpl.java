package net.brirodor.net.ip;

import java.io.Serializable;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * An IP frame header and validator.
 * This class provides a wrapper around a byte array containing an
 * IP frame, and provides validation and parsing of the frame header.
 *
 */

public final class IPFrameImpl implements IPFrame, Duplicatable<IPFrameImpl>, Serializable
{


    /**
     * The class-specific serial version ID.
     */
    private static final long serialVersionUID = 5515530777904819083L;


    /**
     * An IPv4 frame header.
     */
    private static final int VERSION_IPV4 = 4;
    /**
     * The minimum length of an IP header.
     */
    private static final int MIN_HEADER_LENGTH = 20;
    /**
     * The maximum length of an IP header.
     */
    private static final int MAX_HEADER_LENGTH = 60;


    /**
     * The raw frame data, possibly also containing non-frame data.
     */
    private final byte[] mRawData;


    /**
     * The offset in <code>mRawData</code> of the beginning of the frame data.
     */
    private final int mnFrameOffset;


    /**
     * The length of the frame data in <code>mRawData</code>.
     */
    private final int mnFrameLength;


    // - - - internal cached values which do not have proper setters - - -

    /**
     * Wether the parsing operation was already executed.
     */
    private transient boolean parsed;
    /**
     * Wether the parsed header represents a valid frame.
     */
    private transient boolean valid;
    // cached values:
    private transient int version;
    private transient int headerLength;
    private transient int typeOfService;
    private transient int totalLength;
    private transient int identification;
    private transient int flags;
    private transient int fragmentOffset;
    private transient int timeToLive;
    private transient int protocol;
    private transient int headerChecksum;
    private transient IPAddressImpl sourceAddress;
    private transient IPAddressImpl destinationAddress;


    /**
     * Creates a new IP frame instance covering the whole data.
     *
     * @param pRawData      the raw byte data containing the frame
     *
     * @exception IllegalArgumentException if the data is <code>null</code>
     */
    public IPFrameImpl(
            final byte[] pRawData
    )
    {
        // The array is kept by reference, not copied, so later changes to it affect this frame;
        // invalidateCachedInfo must be called for them to show in the parsed fields.
        this.mRawData = ArgumentTool.nonNullArgument(pRawData, "pRawData");
        this.mnFrameOffset = 0;
        // The frame covers the whole array from index 0.
        this.mnFrameLength = this.mRawData.length;
    }


    /**
     * Creates a new IP frame instance for a part of the data.
     * <b>Note:</b> The boundaries are checked, but the
     * frame's consistency is <b>not</b> checked.
     *
     * @param pRawData          the raw byte data containing the frame
     * @param pnFrameOffset     the offset of the frame in the data buffer
     * @param pnFrameLength     the length of the frame in the data buffer
     *
     * @exception IllegalArgumentException if the boundaries are invalid
     */
    public IPFrameImpl(
            final byte[] pRawData,
            final int pnFrameOffset,
            final int pnFrameLength
    )
    {
        this.mRawData = ArgumentTool.nonNullArgument(pRawData, "pRawData");
        // An offset equal to the array length is accepted, which together with a length of 0 gives
        // an empty frame.
        this.mnFrameOffset = ArgumentTool.valueInRange(pnFrameOffset, 0, this.mRawData.length, "pnFrameOffset");
        // The length is bounded by what remains after the offset, so offset plus length never
        // exceeds the array.
        this.mnFrameLength = ArgumentTool.valueInRange(pnFrameLength, 0, this.mRawData.length - this.mnFrameOffset, "pnFrameLength");
    }


    /**
     * Creates a new IP frame instance from an existing one
     * (copy constructor). The raw data is shared.
     *
     * @param pCopy      the instance to copy, must not be <code>null</code>
     *
     * @exception IllegalArgumentException if the argument is <code>null</code>
     */
    public IPFrameImpl(final IPFrameImpl pCopy)
    {
        // The raw buffer is shared with the original, not copied; the cached parse state starts
        // empty and is parsed again on first use.
        this.mRawData = ArgumentTool.nonNullArgument(pCopy, "pCopy").mRawData;
        this.mnFrameOffset = pCopy.mnFrameOffset;
        this.mnFrameLength = pCopy.mnFrameLength;
    }


    /**
     * Creates and returns a copy of this object.
     */
    public IPFrameImpl duplicate()
    {
        // The duplicate shares the raw buffer, so this is a shallow copy of the data.
        return DuplicateTool.checkDuplicated(this, new IPFrameImpl(this));
    }


    /**
     * Returns wether the parsed header represents a valid frame.
     *
     * @return wether the parsed header represents a valid frame
     */
    public final boolean isValid()
    {
        return ensureParsed().valid;
    }


    /**
     * Invalidates the cached information after some changes.
     * Changes to frames in the internal buffer may for example
     * invalidate the frame.
     * <br/>The next call to {@link #isValid}
     * (or a method dispatching to it) will cause a reparsing.
     */
    public final void invalidateCachedInfo()
    {
        // Only the flag is reset; the old cached values stay in place until the next parse
        // overwrites them.
        this.parsed = false;
    }


    /**
     * Returns a copy of the frame.
     *
     * @return     returns a freshly allocated copy of the frame
     */
    public final byte[] copyFrame()
    {
        // A zero-length frame gives an empty array.
        final byte[] acCopyFrame = new byte[this.mnFrameLength];
        System.arraycopy(this.mRawData, this.mnFrameOffset, acCopyFrame, 0, this.mnFrameLength);
        return acCopyFrame;
    }


    /**
     * Gets the offset of the frame's data payload (not including the frame header).
     * If the frame is invalid, this is always the start of the frame.
     *
     * @return the offset of the frame's data payload in the data buffer
     */
    public final int getFramePayloadOffset()
    {
        // The header length is only trusted once the frame is valid, because only then has it been
        // checked against the frame length.
        return ensureParsed().valid
                ? this.mnFrameOffset + this.headerLength
                : this.mnFrameOffset;
    }


    /**
     * Gets the length of the frame's data payload (not including the frame header).
     * If the frame is invalid, this is always the total length of the frame.
     *
     * @return the length of the frame's data payload
     */
    public final int getFramePayloadLength()
    {
        return ensureParsed().valid
                ? this.mnFrameLength - this.headerLength
                : this.mnFrameLength;
    }


    /**
     * Returns a copy of the frame payload, i.e. the
     * the format-specific frame data, without the frame header.
     * If the frame is invalid, this is a copy of the whole frame.
     *
     * @return     returns a freshly allocated copy of the frame's payload
     */
    public final byte[] copyFramePayload()
    {

        final byte[] acCopyFrameBlock;

        if (ensureParsed().valid)
        {
            // Uses the captured frame length, not the totalLength field, so any bytes after
            // totalLength inside the frame are part of the payload.
            final int nPayloadLength = this.mnFrameLength - this.headerLength;
            acCopyFrameBlock = new byte[nPayloadLength];
            System.arraycopy(
                    this.mRawData, this.mnFrameOffset + this.headerLength,
                    acCopyFrameBlock, 0,
                    nPayloadLength
            );
        }
        else
        {
            acCopyFrameBlock = copyFrame();
        }

        return acCopyFrameBlock;
    }


    /**
     * Returns the version of this frame which indicates
     * the format (for example "4").
     *
     * @return     returns the version of this frame
     */
    public final int getVersion()
    {
        return ensureParsed().version;
    }


    /**
     * Returns the length of this frame's header in bytes.
     * A frame with a suspicious header length must always be treated as invalid.
     *
     * @return     returns the length of this frame's header in bytes
     */
    public final int getHeaderLength()
    {
        return ensureParsed().headerLength;
    }


    /**
     * Returns the type-of-service (TOS) of this frame's header.
     * This is usually set to 0, which means normal.
     *
     * @return     returns the type-of-service (TOS) of this frame's header
     */
    public final int getTypeOfService()
    {
        return ensureParsed().typeOfService;
    }


    /**
     * Returns the total length of this frame in bytes, as stated in its header.
     * This usually equals to the frame's header length plus the
     * length of the frame's payload.
     *
     * @return     returns the total length of this frame in bytes
     */
    public final int getTotalLength()
    {
        return ensureParsed().totalLength;
    }


    /**
     * Returns the identification of this frame header.
     *
     * @return     returns the identification of this frame header
     */
    public final int getIdentification()
    {
        return ensureParsed().identification;
    }


    /**
     * Returns the flags of this frame header.
     *
     * @return     returns the flags of this frame header
     */
    public final int getFlags()
    {
        return ensureParsed().flags;
    }


    /**
     * Returns the fragment offset of this frame header.
     *
     * @return     returns the fragment offset of this frame header
     */
    public final int getFragmentOffset()
    {
        return ensureParsed().fragmentOffset;
    }


    /**
     * Returns the time-to-live (TTL) of this frame header.
     * The TTL is decremented when passing a router, which requires
     * the header checksum to be adapted.
     *
     * @return     returns the time-to-live (TTL) of this frame header
     */
    public final int getTimeToLive()
    {
        return ensureParsed().timeToLive;
    }


    /**
     * Returns the IP protocol of this frame header, e.g. "6".
     * The IP protocol is one of the well-known types (e.g. TCP).
     *
     * @return     returns the IP protocol of this frame header
     *
     * @see IPProtocolName
     */
    public final int getProtocol()
    {
        return ensureParsed().protocol;
    }


    /**
     * Returns the header checksum of this frame header, as stored in the frame.
     * The header checksum protects the header (not the payload) from
     * technical corruption. When changing the frame's header,
     * the header's checksum must be adapted.
     *
     * @return     returns the header checksum of this frame header
     */
    public final int getHeaderChecksum()
    {
        return ensureParsed().headerChecksum;
    }


    /**
     * Returns the source IP address of the frame.
     *
     * @return     the source IP address of the frame, or <code>null</code>
     *             if the frame could not be parsed
     */
    public final IPAddress getSourceAddress()
    {
        return ensureParsed().sourceAddress;
    }


    /**
     * Returns the destination IP address of the frame.
     *
     * @return     the destination IP address of the frame, or <code>null</code>
     *             if the frame could not be parsed
     */
    public final IPAddress getDestinationAddress()
    {
        return ensureParsed().destinationAddress;
    }


    /**
     * Ensures that the header has been parsed.
     * Without this call, the fields parsed from the header may
     * be incorrect.
     *
     * @return the instance for chaining calls
     */
    private IPFrameImpl ensureParsed()
    {
        // Every getter goes through here, so the header is parsed lazily on first access and at
        // most once until invalidateCachedInfo.
        if (!this.parsed)
        {
            parseHeader();
        }
        return this;
    }



    /**
     * Parses the header.
     */
    private void parseHeader()
    {

        // only parse the header once - it's only caching anyway
        if (!this.parsed)
        {

            // Frames shorter than 20 bytes stay invalid with all fields at their defaults and both
            // addresses null, which the getters then return.
            if (this.mRawData != null && this.mnFrameLength >= MIN_HEADER_LENGTH)
            {

                // Assumed valid at first; each failed check below sets it back to false.
                this.valid = true;

                // get version from field, format XXXX....
                this.version =
                        (this.mRawData[this.mnFrameOffset + 0] & 0xF0) >> 4;

                // get header length in bytes from field, format ....XXXX
                this.headerLength =
                        ((this.mRawData[this.mnFrameOffset + 0] & 0x0F) * 4);

                // All multi-byte fields are read big-endian, and each byte is masked with 0xFF to
                // undo sign extension.
                this.typeOfService =
                        (this.mRawData[this.mnFrameOffset + 1] & 0xFF);

                this.totalLength =
                        (this.mRawData[this.mnFrameOffset + 2] & 0xFF) << 8
                      | this.mRawData[this.mnFrameOffset + 3] & 0xFF;

                this.identification =
                        (this.mRawData[this.mnFrameOffset + 4] & 0xFF) << 8
                        | this.mRawData[this.mnFrameOffset + 5] & 0xFF;

                // Flags are the top 3 bits of byte 6; the remaining 13 bits together with byte 7
                // form the fragment offset.
                this.flags =
                        (this.mRawData[this.mnFrameOffset + 6] & 0xE0) >> 5;

                // The fragment offset is 13 bits, so it can be at most 8191 here.
                this.fragmentOffset =
                        (this.mRawData[this.mnFrameOffset + 6] & 0x1F) << 8
                        | this.mRawData[this.mnFrameOffset + 7] & 0xFF;

                this.timeToLive =
                        this.mRawData[this.mnFrameOffset + 8] & 0xFF;

                this.protocol =
                        this.mRawData[this.mnFrameOffset + 9] & 0xFF;

                this.headerChecksum =
                        (this.mRawData[this.mnFrameOffset + 10] & 0xFF) << 8
                      | this.mRawData[this.mnFrameOffset + 11] & 0xFF;

                // 4 bytes of source IP
                this.sourceAddress =
                        new IPAddressImpl(
                                this.mRawData,
                                this.mnFrameOffset + 12);

                // 4 bytes of destination IP
                this.destinationAddress =
                        new IPAddressImpl(
                                this.mRawData,
                                this.mnFrameOffset + 16);

                // Only version 4 is accepted; the version field is four bits, so values from 0 to
                // 15 are possible.
                if (this.version != VERSION_IPV4)
                {

                    // only IPv4 can be handled
                    this.valid = false;

                } else
                {

                    // validate the header length
                    if (this.headerLength >= MIN_HEADER_LENGTH && MAX_HEADER_LENGTH >= this.headerLength)
                    {

                        // validate the total length
                        if (this.totalLength >= MIN_HEADER_LENGTH && 65535 >= this.totalLength)
                        {

                            // validate the total length against the header and the frame
                            if (this.totalLength >= this.headerLength && this.mnFrameLength >= this.totalLength)
                            {

                                // validate the fragment offset
                                if (this.fragmentOffset >= 0 && 65528 >= this.fragmentOffset)
                                {

                                    // The checksum is checked only after the header length is
                                    // known to fit inside the frame.
                                    if (!verifyChecksum(this.mRawData, this.mnFrameOffset, this.headerLength))
                                    {

                                        this.valid = false;

                                        {

                                            // The recomputed checksum is only compared when
                                            // verification has already failed, so the frame stays
                                            // invalid either way.
                                            final int nComputed =
                                                    computeHeaderChecksum(this.mRawData, this.mnFrameOffset, this.headerLength
                                                    );

                                            if (this.headerChecksum != nComputed)
                                            {
                                                this.valid = false;
                                            }

                                        }

                                    } // invalid checksum

                                } else
                                {

                                    this.valid = false;

                                } // invalid fragment offset

                            } else
                            {

                                this.valid = false;

                            } // total length does not fit

                        } else
                        {

                            this.valid = false;

                        } // invalid total length

                    } else
                    {

                        this.valid = false;

                    } // invalid header length

                } // IPv4

            }

            // Set even when the frame was too short to parse, so short frames are not parsed again
            // on each access.
            this.parsed = true;

        } // only once
    }


    /**
     * Computes the checksum of a frame header.
     *
     * @param acData            the data which contains the bytes for which the checksum
     *                          must be calculated (the checksum field will be ignored)
     *
     * @param pnHeaderOffset    the offset of the header in the byte array
     *
     * @param pnHeaderLength    the length of the header in the byte array;
     *                          must be a multiple of four between and incl. 20 and 60,
     *                          i.e. one out of {20, 24, 28, ..., 56, 60}
     *
     * @return the header checksum, or <code>-1</code> if the checksum could not be calculated
     *         (bad header length, invalid data)
     */
    private static int computeHeaderChecksum(final byte[] acData, final int pnHeaderOffset, final int pnHeaderLength)
    {

        int nResult = -1; // invalid checksum

        // On bad arguments the checksum is reported as -1, which no 16-bit checksum can equal.
        if (acData != null
            && pnHeaderLength % 4 == 0
            && pnHeaderLength >= IPFrameImpl.MIN_HEADER_LENGTH
            && pnHeaderLength <= IPFrameImpl.MAX_HEADER_LENGTH
            && acData.length >= pnHeaderOffset + pnHeaderLength)
        {

            final int nChecksumPos = 10;
            int nHeaderSum = 0;

            for (int i = 0; i < pnHeaderLength; i += 2)
            {

                // all but the checksum
                if (i != nChecksumPos)
                {

                    nHeaderSum +=
                            (acData[pnHeaderOffset + i] & 0xFF) << 8
                          | (acData[pnHeaderOffset + i + 1] & 0xFF);

                } // all but the checksum fields

            } // traverse the header

            // fold the carries back into 16 bit
            for (; nHeaderSum > 65535; nHeaderSum = (nHeaderSum & 0x0000FFFF) + (nHeaderSum >> 16))
            {
                // no op
            }

            // complement
            nResult = ~nHeaderSum & 0x0000FFFF;

        } // valid arguments

        return nResult;
    }


    /**
     * Verifies the checksum of a frame header.
     *
     * @param acData            the data which contains the bytes for which the checksum
     *                          must be calculated (the checksum field will be included)
     *
     * @param pnHeaderOffset    the offset of the header in the byte array
     *
     * @param pnHeaderLength    the length of the header in the byte array;
     *                          must be a multiple of four between and incl. 20 and 60,
     *                          i.e. one out of {20, 24, 28, ..., 56, 60}
     *
     * @return <code>true</code> if the checksum is valid,
     *         <code>false</code> otherwise or if the arguments are invalid
     *
     * @see #computeHeaderChecksum
     */
    private static boolean verifyChecksum(final byte[] acData, final int pnHeaderOffset, final int pnHeaderLength)
    {

        boolean bResult = false; // invalid checksum

        if (acData != null
            && pnHeaderLength % 4 == 0
            && pnHeaderLength >= IPFrameImpl.MIN_HEADER_LENGTH
            && pnHeaderLength <= IPFrameImpl.MAX_HEADER_LENGTH
            && acData.length >= pnHeaderOffset + pnHeaderLength)
        {

            int nHeaderSum = 0;

            for (int i = 0; i < pnHeaderLength; i += 2)
            {

                // This sum includes the stored checksum word, unlike computeHeaderChecksum.
                nHeaderSum +=
                    (acData[pnHeaderOffset + i] & 0xFF) << 8
                        | (acData[pnHeaderOffset + i + 1] & 0xFF);

            } // traverse the header

            // fold the carries back into 16 bit
            for (; nHeaderSum > 65535; nHeaderSum = (nHeaderSum & 0x0000FFFF) + (nHeaderSum >> 16))
            {
                // no op
            }

            // must be "0x0000FFFF" (all bits set), when the checksum is valid
            bResult =  0x0000FFFF == nHeaderSum;

        } // valid arguments

        return bResult;
    }


    /**
     * Compares this IP frame object with another object for equality.
     *
     * @param pCopy     another object to compare with
     *
     * @return  <code>true</code> if both objects are equal,
     *          <code>false</code> otherwise
     */
    public final boolean equals(final Object pCopy)
    {

        final boolean bResult;

        if (pCopy == this)
        {
            bResult = true;
        }
        else
        {
            if (pCopy == null || getClass() != pCopy.getClass())
            {
                bResult = false;
            }
            else
            {
                bResult = isEqual(pCopy);
            }
        }

        return bResult;
    }


    /**
     * Returns whether this frame is equal to another frame.
     * This method does not parse the frame; it compares the raw frame data.
     *
     * @param pCopy     the object for equality testing, never <code>null</code>
     *                  nor the reference to this, and will have the same class
     *                  as this object
     *
     * @return  <code>true</code> if the copy is identical to this object,
     *          <code>false</code> otherwise
     */
    protected boolean isEqual(final Object pCopy)
    {
        final IPFrameImpl that = (IPFrameImpl)pCopy;
        // Only the bytes inside each frame window are compared, so equal frames taken from
        // different buffers or at different offsets are equal.
        return EqualTool.equals(
                this.mRawData, this.mnFrameOffset, this.mnFrameLength,
                that.mRawData, that.mnFrameOffset, that.mnFrameLength
        );
    }


    /**
     * Obtains a hash code for indexing in a collection.
     * This method includes the class and dispatches to {@link #computeHashCode}
     * for actually computing the custom hash code.
     * This method does not parse the frame.
     *
     * @return hash code for this object, may be any value
     */
    public final int hashCode()
    {
        return HashTool.combine(this.getClass().hashCode(), computeHashCode());
    }


    /**
     * Computes the hash code from the raw frame data.
     * This method does not parse the frame.
     *
     * @return  a hash code specific to this class
     */
    protected int computeHashCode()
    {
        // Hashes the same byte window as isEqual, so hashCode stays consistent with equals;
        // changing the shared buffer changes both.
        return HashTool.compute(this.mRawData, this.mnFrameOffset, this.mnFrameLength);
    }


    /**
     * Returns a short description; does not trigger parsing.
     */
    public String toString()
    {
        // Reads the cached fields directly, so it can show stale addresses after
        // invalidateCachedInfo.
        return
                this.parsed
                        ? "ip-frame: " + (this.valid ? "valid" : "invalid") +
                        ", src: " + this.sourceAddress + ", dst: " + this.destinationAddress
                        : "ip-frame: unparsed";
    }


}
