/*
 * Gives JLayer a frame-sized sink that interleaves channels through per-channel write positions:
 * channel i starts at slot i, and each write advances it by the channel count. clear_buffer resets
 * those positions before every frame, after which channel 0's position equals the number of
 * interleaved values written. Subclasses hold the array and do the conversion.
 */
package net.brirodor.sound.mp3.decoder;

import javazoom.jl.decoder.Obuffer;

/**
 * Base for output buffers that keep the interleaved samples of one decoded frame.
 */
abstract
class SampleBuffer extends Obuffer
{
    protected
    SampleBuffer(int pChannels)
    {
        this.size           = pChannels;
        this.writePositions = new int[pChannels];

        this.clear_buffer();
    }


    public final
    int getWritePosition()
    {
        // E.g. in stereo after 1152 values per channel, channel 0 stands at 2304, the interleaved
        // count.
        return this.writePositions[0];
    }


    public final
    void clear_buffer()
    {
        for (int i = 0; i < this.size; ++i)
        {
            this.writePositions[i] = i;
        }
    }

    public abstract
    void resetSamples();

    /**
     * The stop, close and write hooks do nothing because samples are read straight from the
     * subclass array.
     */
    @Override
    public final
    void set_stop_flag()
    {
        /* do nothing */
    }

    @Override
    public final
    void close()
    {
        /* do nothing */
    }

    @Override
    public final
    void write_buffer(int pValue)
    {
        /* do nothing */
    }


    public static final
    short toShortSample(float pFloatValue)
    {
        // Clamps to the short range and truncates toward zero: 40000 gives 32767, and -1.5 gives
        // -1.
        return pFloatValue > MAX_FLOAT_SAMPLE
                   ? MAX_SHORT_SAMPLE
                   : pFloatValue < MIN_FLOAT_SAMPLE
                        ? MIN_SHORT_SAMPLE
                        : (short) pFloatValue;
    }

    public static final
    float toFloatSample(float pFloatValue)
    {
        // Positive values are divided by 32767 and negative ones by 32768, so both ends map to
        // exactly 1 and -1; -16384 gives -0.5.
        return pFloatValue >= 0f
                    ? pFloatValue > MAX_FLOAT_SAMPLE
                        ? 1f
                        : pFloatValue / MAX_FLOAT_SAMPLE
                    : pFloatValue < MIN_FLOAT_SAMPLE
                        ? -1f
                        : pFloatValue / NEG_FLOAT_SCALE;
    }


    public static final int SAMPLES_PER_BLOCK = 32;

    public static final float  MIN_FLOAT_SAMPLE = -32768.0f;
    public static final float  MAX_FLOAT_SAMPLE = 32767.0f;
    public static final float  NEG_FLOAT_SCALE  = 32768.0f;
    public static final short  MIN_SHORT_SAMPLE = -32768;
    public static final short  MAX_SHORT_SAMPLE = 32767;


    public final int   size;
    public final int[] writePositions;
}
