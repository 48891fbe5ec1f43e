/*
 * Computes the 16-bit CRC used by MPEG audio frames (polynomial 0x8005, start value 0xffff) one
 * bit at a time, behind the standard Checksum interface. Whole bytes and runs of leftover bits
 * both pass through the single-byte updateBits, so fields that do not end on a byte boundary can
 * be covered. The object also carries a flag for tolerating bad frame CRCs and a running count of
 * bad frames. It stores them for its callers but never reads them itself.
 */
package net.brirodor.sound.mp3;

import java.util.zip.Checksum;

import net.brirodor.util.StringTool;

public final class MPEGAudioFrameCRC implements Checksum
{
// constants
    private final static short polynomial = (short)0x8005;
    /**
     * Start value for the no-argument constructors and for reset.
     */
    private final static short initialValue = (short)0xffff;

// data members
    private short crc;
    private boolean allowInvalidFrameCRCs;
    private int invalidFrameCount;

// construction
    public
    MPEGAudioFrameCRC()
    {
        this(initialValue, false);
    }

    public
    MPEGAudioFrameCRC(short pCrc)
    {
        this(pCrc, false);
    }

    public
    MPEGAudioFrameCRC(boolean pAllowInvalidFrameCRCs)
    {
        this(initialValue, pAllowInvalidFrameCRCs);
    }

    public
    MPEGAudioFrameCRC(short pCrc, boolean pAllowInvalidFrameCRCs)
    {
        crc = pCrc;
        allowInvalidFrameCRCs = pAllowInvalidFrameCRCs;
    }

// data processing
    @Override
    public final void
    update(int pBits)
    {
        // Only the low 8 bits of the argument are fed in.
        updateBits((byte)pBits, 8);
    }

    @Override
    public final void
    update(byte[] pBits, int pOffset, int pCount)
    {
        updateBits(pBits, pOffset, 8 * pCount);
    }

    public final void
    updateBits(byte[] pBits, int pOffset, int pBitCount)
    {
        int aI = 0, aBitCount = pBitCount;

        // Feeds full bytes while at least 8 bits remain.
        for (aI = pOffset; aBitCount >= 8; aBitCount -= 8)
        { updateBits(pBits[aI++], 8); }

        // The tail takes the lowest bits of the next byte, so 12 bits from offset 0 cover all of
        // pBits[0] plus bits 3 to 0 of pBits[1].
        if (aBitCount > 0)
        { updateBits(pBits[aI], aBitCount); }
    }

    // feeds the lowest pBitCount bits, most significant first, through the CRC-16 register
    public final void
    updateBits(byte pBits, int pBitCount)
    {
        // pBitCount must be 1 to 8; with 3 the mask starts at 0b100 and walks down through bits 2,
        // 1 and 0.
        int aBitsToShift = (1 << (pBitCount - 1));
        int aBits = (int)pBits & 0x0000ff;

        do
        {
            boolean aHighBit = (crc & 0x8000) == 0;
            boolean aNewBit = (aBits & aBitsToShift) == 0;

            if (aHighBit ^ aNewBit)
            {
                crc <<= 1;
                // The compound assignment narrows to short, so only the low 16 bits (0x8005) are
                // XORed.
                crc ^= 0xffff8005;
            }
            else
            {
                crc <<= 1;
            }
        } while ((aBitsToShift >>>= 1) != 0);
    }

// information
    @Override
    public final long
    getValue()
    {
        // The mask undoes sign extension, so a register holding 0x8005 reports 32773 rather than a
        // negative value.
        return(crc & 0x00ffff);
    }

    public final int
    getShortValue()
    {
        return(crc & 0x00ffff);
    }

// processing
    @Override
    public final void
    reset()
    {
        crc = initialValue;
    }

    public final boolean
    isAllowInvalidFrameCRCs()
    {
        return(allowInvalidFrameCRCs);
    }

    public final void
    setAllowInvalidFrameCRCs(boolean pAllowInvalidFrameCRCs)
    {
        allowInvalidFrameCRCs = pAllowInvalidFrameCRCs;
    }

    public final int
    getInvalidFrameCount()
    {
        return(invalidFrameCount);
    }

    public final void
    setInvalidFrameCount(int pInvalidFrameCount)
    {
        invalidFrameCount = pInvalidFrameCount;
    }

    final void
    incrementInvalidFrameCount()
    {
        ++invalidFrameCount;
    }

// output
    @Override
    public String
    toString()
    {
        // Four hex digits of the unsigned register value.
        return(StringTool.toHexString(crc & 0x00ffff, 4, true));
    }
}
