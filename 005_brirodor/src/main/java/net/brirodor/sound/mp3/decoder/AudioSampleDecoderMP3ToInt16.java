/*
 * Delivers MP3 audio as interleaved 16-bit samples by driving an MP3StreamDecoder whose output
 * buffer is a ShortSampleBuffer. A decode call sets the number of array slots to fill and copies
 * out any remainder of the previous frame. It then keeps decoding frames and copying their values
 * until the array is full or the stream runs out. Caller sample indexes are offset past the
 * skipped leading samples.
 */
package net.brirodor.sound.mp3.decoder;

import java.io.IOException;

import net.brirodor.sound.AudioSampleDecoderBaseInt16;
import net.brirodor.sound.data.DataAccess;
import net.brirodor.sound.mp3.MP3MetaData;

/**
 * <p>
 * Decoder for MP3 data.
 * </p>
 */
public final
class AudioSampleDecoderMP3ToInt16 extends AudioSampleDecoderBaseInt16
{
    public
    AudioSampleDecoderMP3ToInt16(DataAccess pDataAccess,
                                 MP3MetaData pMP3MetaData)
    {
        this(new MP3StreamDecoder(pDataAccess, pMP3MetaData));
    }

    /**
     * The stream decoder comes in as an argument so its format can be passed to super and the same
     * object still stored in the field.
     */
    private
    AudioSampleDecoderMP3ToInt16(MP3StreamDecoder pStreamDecoder)
    {
        super(pStreamDecoder.format, true, true);

        this.stream      = pStreamDecoder;
        this.shortBuffer = new ShortSampleBuffer(this.stream.channelCount);

        // Linking the buffer here precedes every seek; each seek gives it to a new JLayer Decoder
        // as the place to write decoded samples.
        this.stream.outputBuffer = this.shortBuffer;
    }


    /**
     * @see AudioSampleDecoderBaseInt16#doGetTotalSampleCount()
     */
    protected final
    int doGetTotalSampleCount()
    {
        return this.stream.validSamples;
    }

    /**
     * @see AudioSampleDecoderBaseInt16#doSeekToSampleIndex(int)
     */
    protected final
    void doSeekToSampleIndex(int pSampleIndex) throws IOException
    {
        // Index 0 for callers is stream sample skipSamples, the first one after the leading gap.
        this.stream.seekToSample(pSampleIndex + this.stream.skipSamples);
    }

    /**
     * @see AudioSampleDecoderBaseInt16#doDecode(short[])
     */
    @Override
    protected final
    int doDecode(short[] pTargetBuffer)
    {
        int lSamplesDecoded = 0;

        this.stream.setRequestedSamples(pTargetBuffer.length);

        // Leftover values from a frame decoded in a previous call are delivered before any new
        // frame is decoded.
        if (this.stream.frameReadOffset > 0)
        {
            lSamplesDecoded += this.readSamples(pTargetBuffer);
        }

        while (this.stream.hasRemainingSamples())
        {
            this.stream.decodeFrame();

            lSamplesDecoded += this.readSamples(pTargetBuffer);
        }

        return lSamplesDecoded;
    }

    /**
     * Copies the pending samples of the current frame into the target buffer.
     *
     * @return    the number of sample frames copied
     */
    private
    int readSamples(short[] mTargetBuffer)
    {
        // remove any leading samples that fall within the encoder gap
        this.stream.skipLeadingSamples();

        // copy out values from the frame buffer
        int lOutputOffset = 0;
        // The read start is the frame's interleaved total minus the unread count at its end; e.g.
        // 2304 and 736 give 1568.
        int lFrameOffset  = this.stream.frameSampleCount - this.stream.frameReadOffset;

        while (lFrameOffset < this.stream.frameSampleCount && this.stream.outputPosition < this.stream.requestedSampleCount)
        {
            mTargetBuffer[this.stream.outputPosition++] = this.shortBuffer.samples[lFrameOffset++];

            ++lOutputOffset;
        }

        return this.stream.consumeSamples(lOutputOffset);
    }


    private final MP3StreamDecoder stream;
    private final ShortSampleBuffer shortBuffer;
}
