/*
 * Holds one decoded frame as interleaved 16-bit values. The JLayer decoder fills it through the
 * append callbacks, and float blocks are clamped to the short range before they are stored.
 */
package net.brirodor.sound.mp3.decoder;

import java.util.Arrays;

/**
 * Output buffer collecting decoded samples as 16 bit integers.
 */
final class ShortSampleBuffer extends SampleBuffer
{
    public
    ShortSampleBuffer(int pChannelCount)
    {
        super(pChannelCount);
    }


    public final
    void append(int pChannelIndex, short pShortValue)
    {
        // The value is stored unchanged, and the channel's position then moves on by the channel
        // count to its next slot.
        this.samples[this.writePositions[pChannelIndex]] = pShortValue;
        this.writePositions[pChannelIndex] += this.size;
    }

    public final
    void appendSamples(int pChannelIndex, float[] pFloatValues)
    {
        int lIndex = this.writePositions[pChannelIndex];
        for (int i = 0; i < SAMPLES_PER_BLOCK; ++i)
        {
            float f = pFloatValues[i];
            this.samples[lIndex] = toShortSample(f);
            lIndex += this.size;
        }
        this.writePositions[pChannelIndex] = lIndex;
    }


    @Override
    public final
    void resetSamples()
    {
        Arrays.fill(this.samples, (short) 0);
    }


    /**
     * Fixed capacity: a whole frame's interleaved values must fit.
     */
    public final short[] samples = new short[2304];
}
