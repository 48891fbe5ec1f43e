/*
 * Derives how one channel sample of a PCM source format is stored and rejects layouts that are not
 * handled: float samples must take 4 or 8 bytes with no padding bits, while integer samples take 1
 * to 4 bytes, with single-byte ones unsigned and unpadded and wider ones signed. The constructor
 * computes every public field once, and all of them are final. The two warnIfOutOfRange overloads
 * log values lying outside about -1 to 1, but only when range checking was enabled at
 * construction.
 */
package net.brirodor.sound.wav;

import net.brirodor.sound.AudioSampleFormat;
import net.brirodor.sound.AudioSampleKind;
import net.brirodor.util.Logger;

/**
 * A <code>PcmSampleLayout</code> describes how PCM samples of a source format are stored.
 */
final class PcmSampleLayout
{
    private static final Logger log = Logger.getLogger(PcmSampleLayout.class);

    public final int channelCount;
    public final boolean signed;
    public final boolean floatingPoint;
    public final int bytesPerSample;
    public final int paddingBits;
    public final int storageBits;
    public final boolean checkRange;

    /**
     * Constructor.
     * @param pSourceFormat the format for which a layout should be created
     * @param pCheckRange enables warnings for out of range sample values
     */
    public PcmSampleLayout(final AudioSampleFormat pSourceFormat, final boolean pCheckRange)
    {
        // Any format that fails this check is refused before any field is computed.
        if (! pSourceFormat.isWellDefinedPCM())
        {
            throw new IllegalArgumentException("pSourceFormat is not a well defined PCM format");
        }

        channelCount = pSourceFormat.getChannelCount();
        final AudioSampleKind sampleKind = pSourceFormat.getSampleKind();
        floatingPoint = sampleKind == AudioSampleKind.PCM_FLOAT;
        // Signed is true for float samples as well as for signed integers.
        signed = floatingPoint || sampleKind == AudioSampleKind.PCM_SIGNED;

        final int bytesPerFrame = pSourceFormat.getSampleSlotBytes();
        final int significantBits = pSourceFormat.getSampleBits();

        // The slot size covers one frame across all channels, so dividing by the channel count
        // gives bytes per channel sample, for example 6-byte stereo frames give 3; integer
        // division drops any remainder.
        bytesPerSample = bytesPerFrame / channelCount;
        final int significantFullBytes = significantBits / 8;
        final int remainderBits = significantBits % 8;
        // For example, 20 significant bits give 2 full bytes and a remainder of 4, hence 4 padding
        // bits, while 16 bits give none.
        paddingBits = remainderBits == 0 ? 0 : 8 - remainderBits;

        // Rounds the significant bits up to whole bytes, so 20 becomes 24 and 16 stays 16.
        final int totalBits = remainderBits == 0
                ? significantFullBytes * 8
                : (significantFullBytes + 1) * 8;

        // Float samples keep the declared bit count unchanged, while integer samples use the
        // byte-rounded width.
        storageBits = floatingPoint ? significantBits : totalBits;

        if (floatingPoint)
        {
            if (bytesPerSample != 4 && bytesPerSample != 8)
            {
                throw new IllegalArgumentException("unsupported number of bytes per float sample: "
                        + bytesPerSample + " (should be 4 or 8)");
            }

            if (paddingBits > 0)
            {
                throw new IllegalArgumentException("float samples with insignificant bits are not supported");
            }
        }
        else
        {
            if (bytesPerSample < 1 || bytesPerSample > 4)
            {
                throw new IllegalArgumentException("unsupported number of bytes per int sample: "
                        + bytesPerSample + " (should be 1, 2, 3 or 4)");
            }

            if (bytesPerSample == 1 && paddingBits > 0)
            {
                throw new IllegalArgumentException("single byte integer samples with insignificant bits are not supported");
            }

            if (bytesPerSample == 1 && signed)
            {
                throw new IllegalArgumentException("single byte integer samples with sign are not supported");
            }

            if (bytesPerSample != 1 && ! signed)
            {
                throw new IllegalArgumentException("multi byte integer samples without sign are not supported");
            }
        }

        checkRange = pCheckRange;
    }

    /**
     * {@code float} range check.
     * @param pValue value to check
     */
    public final void warnIfOutOfRange(final float pValue)
    {
        if (checkRange)
        {
            // The 0.000001 margin lets values just past full scale pass silently, so 1.0000005f
            // gives no warning but 1.00001f does.
            if (pValue < -1.000001f)
            {
                log.warn("sample value too small: " + pValue);
            }
            else if (pValue > 1.000001f)
            {
                log.warn("sample value too large: " + pValue);
            }
        }
    }

    /**
     * {@code double} range check.
     * @param pValue value to check
     */
    public final void warnIfOutOfRange(final double pValue)
    {
        if (checkRange)
        {
            if (pValue < -1.000001)
            {
                log.warn("sample value too small: " + pValue);
            }
            else if (pValue > 1.000001)
            {
                log.warn("sample value too large: " + pValue);
            }
        }
    }
}
