package net.brirodor.sound.wav;

import java.io.IOException;

import net.brirodor.sound.AudioSampleBuffer;
import net.brirodor.sound.AudioSampleData;
import net.brirodor.sound.AudioSampleDecoder;
import net.brirodor.sound.AudioSampleFormat;
import net.brirodor.sound.AudioSampleProviderBase;
import net.brirodor.sound.AudioSampleType;
import net.brirodor.sound.data.DataAccess;
import net.brirodor.sound.data.DataRange;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Logger;

/**
 * A <code>AudioSampleProviderWav</code> provides sample buffers based on a WAVE file format.
 */
public final class AudioSampleProviderWav extends AudioSampleProviderBase
{
    /* Logger for this class. */
    private static final Logger log = Logger.getLogger(AudioSampleProviderWav.class);

    /* the size (in bytes) of a sample slot in the WAV file */
    private final int sampleSlotBytes;

    /* the total number of samples available */
    private final int totalSamples;

    /* the random access interface of the WAV file's data chunk */
    private final DataAccess dataAccess;

    /* the data range represented by this WAV file's data chunk */
    private final DataRange dataRange;

    /* the buffer instance which is used for and reused by all reading operations  */
    private AudioSampleBuffer buffer;

    /**
     * Constructor for <code>AudioSampleProviderWav</code>.
     * @param pSourceFormat the source format i.e. the sample format used in the WAVE file
     * @param pTargetFormat the target format in which the samples should be delivered
     * @param pDataAccess the random access interface for the WAVE files data chunk
     */
    public AudioSampleProviderWav(
            final AudioSampleFormat pSourceFormat,
            final AudioSampleType pTargetFormat,
            final DataAccess pDataAccess)
    {
        this(pSourceFormat, pTargetFormat, pDataAccess, false);
    }

    /**
     * Constructor for <code>AudioSampleProviderWav</code>.
     * @param pSourceFormat the source format i.e. the sample format used in the WAVE file
     * @param pTargetFormat the target format in which the samples should be delivered
     * @param pDataAccess the random access interface for the WAVE files data chunk
     * @param pCheckRange enables extra checks for sample value range
     */
    public AudioSampleProviderWav(
            final AudioSampleFormat pSourceFormat,
            final AudioSampleType pTargetFormat,
            final DataAccess pDataAccess,
            final boolean pCheckRange)
    {
        super(createDecoder(pSourceFormat, pTargetFormat, pCheckRange));

        sampleSlotBytes = ArgumentTool.positiveValue(
                pSourceFormat.getSampleSlotBytes(), "pSourceFormat.getSampleSlotBytes()");
        dataAccess = ArgumentTool.nonNullArgument(pDataAccess, "pDataAccess");

        // initialize data range / total number of samples
        dataRange = dataAccess.getAvailableRange();
        // Integer division drops a trailing partial slot, e.g. a 1003 byte range with 4 byte slots
        // gives 250 samples and ignores the last 3 bytes.
        totalSamples = (int) (dataRange.getLength() / sampleSlotBytes);

        // rewind seek position
        seekToSampleIndex(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final long getTotalDataBytes()
    {
        return dataRange.getLength();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getTotalSampleCount()
    {
        return totalSamples;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void doSeekToSampleIndex(final int pSampleIndex)
    {
        // The index is widened to long before multiplying so large files cannot overflow int;
        // index 600000000 with 4 byte slots gives offset 2400000000 past the range start.
        final long position = dataRange.getStartOffset() + ((long) pSampleIndex) * sampleSlotBytes;
        try
        {
            dataAccess.seek(position);
        }
        catch (IOException ex)
        {
            // A failed seek is only logged, so the next read continues from wherever the data
            // access was left.
            log.warn("cannot seek to " + position, ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final int doReadSamples(final AudioSampleData pTargetData)
    {
        final int targetSampleCount = pTargetData.getTotalSampleCount();
        // This product is int and assumes the request stays below the int range.
        final int requestBytes = targetSampleCount * sampleSlotBytes;
        // The buffer is kept and reused while it is large enough; it is only replaced when a
        // request needs more bytes than it holds.
        if (buffer == null || buffer.getTotalByteCount() < requestBytes)
        {
            buffer = new AudioSampleBuffer(targetSampleCount, requestBytes);
        }

        final byte[] rawData = buffer.getRawData();
        int validSampleCount = 0;
        int validByteCount = 0;

        try
        {
            final int readBytes = Math.min(requestBytes, rawData.length);
            final long curPos = dataAccess.getCurPos();
            // Clips the read at the end of the data range, e.g. position 990, end 1000 and 40
            // requested bytes give 10 valid bytes; at or past the end the result is zero or
            // negative and nothing is read.
            final int validBytes = (int) (Math.min(curPos + readBytes, dataRange.getEndOffset()) - curPos);
            if (validBytes > 0)
            {
                dataAccess.readFully(rawData, 0, validBytes);
                validByteCount = validBytes;
                // A trailing partial slot counts as valid bytes but not as a sample.
                validSampleCount = validBytes / sampleSlotBytes;
            }
            // On an IOException this is skipped, so the buffer keeps the counts of the previous
            // read while this method reports zero samples.
            buffer.setValidCounts(validSampleCount, validByteCount);
        }
        catch (IOException ex)
        {
            log.warn("cannot read samples", ex);
        }

        // The decoder is never called for an empty read, so end of data yields zero.
        return validSampleCount == 0 ? 0 : getDecoder().decode(buffer, pTargetData);
    }

    /**
     * Supports the following formats: <code>INT_8</code>, <code>INT_16</code>, <code>INT_32</code>,
     * <code>FLOAT_32</code> and <code>FLOAT_64</code>.
     * @param pTargetFormat the target format to check
     * @return whether the given format is supported by this provider
     */
    public static boolean isTargetFormatSupported(final AudioSampleType pTargetFormat)
    {
        // The cases here must match those handled by createDecoder so that a supported format
        // never fails construction.
        switch (ArgumentTool.nonNullArgument(pTargetFormat, "pTargetFormat"))
        {
            case INT_8:
            case INT_16:
            case INT_32:
            case FLOAT_32:
            case FLOAT_64:
                return true;

            default:
                return false;
        }
    }

    /**
     * Creates a WAVE sample decoder for the given <code>pSourceFormat</code> delivering samples in
     * <code>pTargetFormat</code>. Unsupported target formats cause an <code>IllegalArgumentException</code>.
     * @param pSourceFormat sample format used in the source data
     * @param pTargetFormat target format in which the data should be delivered
     * @param pCheckRange enables extra checks for sample value range
     */
    private static AudioSampleDecoder createDecoder(
            final AudioSampleFormat pSourceFormat,
            final AudioSampleType pTargetFormat,
            final boolean pCheckRange)
    {
        switch (ArgumentTool.nonNullArgument(pTargetFormat, "pTargetFormat"))
        {
            case INT_8:
                return new AudioSampleDecoderWavToInt8(pSourceFormat, pCheckRange);

            case INT_16:
                return new AudioSampleDecoderWavToInt16(pSourceFormat, pCheckRange);

            case INT_32:
                return new AudioSampleDecoderWavToInt32(pSourceFormat, pCheckRange);

            case FLOAT_32:
                return new AudioSampleDecoderWavToFloat32(pSourceFormat, pCheckRange);

            case FLOAT_64:
                return new AudioSampleDecoderWavToFloat64(pSourceFormat, pCheckRange);
            default:
            	// Reached for any target type without a WAVE decoder; isTargetFormatSupported lets
            	// callers check first.
            	throw new IllegalArgumentException("unsupported target format: " + pTargetFormat);

        }
    }
}
