package net.brirodor.sound.mp3.decoder;

import net.brirodor.sound.AudioSampleData;
import net.brirodor.sound.AudioSampleDecoder;
import net.brirodor.sound.AudioSampleProviderBase;
import net.brirodor.sound.AudioSampleType;
import net.brirodor.sound.data.DataAccess;
import net.brirodor.sound.mp3.MP3MetaData;
import net.brirodor.util.ArgumentTool;

/**
 * <p>
 * Sample provider for MP3 files.
 * </p>
 */
public final
class AudioSampleProviderMP3 extends AudioSampleProviderBase
{
    public
    AudioSampleProviderMP3(MP3MetaData     pMP3MetaData,
                           AudioSampleType pTargetFormat,
                           DataAccess      pDataAccess)
    {
        // Decoder creation rejects null or unsupported formats before anything else runs.
        super(createDecoder(pDataAccess, pMP3MetaData, pTargetFormat));

        this.audioDataSize = pMP3MetaData.getAudioDataSize();

        // Positioning relies on seeking, including the initial seek below, so a non-seeking
        // decoder is refused.
        if (!this.getDecoder().canSeek())
        {
            throw new IllegalStateException("MP3 decoder cannot seek");
        }

        // Seeking to 0 opens the bitstream and skips the leading gap; no read works before this.
        this.seekToSampleIndex(0);
    }


    /**
     * Gets the size of the MP3 audio data in bytes.
     *
     * @return    the number of bytes of MP3 audio data
     */
    public final
    long getTotalDataBytes()
    {
        return this.audioDataSize;
    }

    /**
     * Gets the total number of sample frames that this provider would deliver.
     *
     * @return    the total number of sample frames
     */
    public final
    int getTotalSampleCount()
    {
        // Counts sample frames after the encoder gaps are removed, not raw decoded samples.
        return this.getDecoder().getTotalSampleCount();
    }


    /**
     * Seeks to a given sample frame.
     */
    protected final
    void doSeekToSampleIndex(int pSampleFrameIndex)
    {
        this.getDecoder().seekToSampleIndex(pSampleFrameIndex);
    }

    protected final
    int doReadSamples(AudioSampleData pSampleData)
    {
        return this.getDecoder().decode(pSampleData);
    }


    /**
     * Determines whether the specified target format is supported by the
     * decoder.
     *
     * @param pTargetFormat    desired format of the target samples
     *
     * @return                 <code>true</code> if the decoder supports the
     *                         specified target format,
     *                         <code>false</code> otherwise
     */
    public static final
    boolean isTargetFormatSupported(AudioSampleType pTargetFormat)
    {
        boolean lFormatIsSupported = false;

        // Null throws here; any other enum value falls through and yields false.
        switch (ArgumentTool.nonNullArgument(pTargetFormat, "pTargetFormat"))
        {
        case INT_16:
            lFormatIsSupported = true;
            break;

        case FLOAT_32:
            lFormatIsSupported = true;
            break;
        }

        return lFormatIsSupported;
    }


    private final
    long audioDataSize;

    /**
     * Creates the decoder.
     */
    private static final
    AudioSampleDecoder createDecoder(DataAccess      pDataAccess,
                                     MP3MetaData     pMP3MetaData,
                                     AudioSampleType pTargetFormat)
    {
        // Must agree with isTargetFormatSupported; both accept exactly INT_16 and FLOAT_32.
        switch (ArgumentTool.nonNullArgument(pTargetFormat, "pTargetFormat"))
        {
        case INT_16:
            return new AudioSampleDecoderMP3ToInt16(pDataAccess, pMP3MetaData);

        case FLOAT_32:
            return new AudioSampleDecoderMP3ToFloat32(pDataAccess, pMP3MetaData);

        default:
            throw new IllegalArgumentException("unsupported target format: " + pTargetFormat);
        }
    }
}
