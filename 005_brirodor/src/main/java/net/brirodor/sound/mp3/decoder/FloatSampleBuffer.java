/*
 * Holds one decoded frame as interleaved floats scaled to the range -1 to 1. The JLayer decoder
 * fills it through the append callbacks at the per-channel positions kept by SampleBuffer.
 */
package net.brirodor.sound.mp3.decoder;

import java.util.Arrays;

/**
 * Output buffer collecting decoded samples as normalized floats.
 */
final class FloatSampleBuffer extends SampleBuffer
{
    public
    FloatSampleBuffer(int pChannelCount)
    {
        super(pChannelCount);
    }


    public final
    void append(int pChannelIndex, short pShortValue)
    {
        this.samples[this.writePositions[pChannelIndex]] = toFloatSample(pShortValue);
        this.writePositions[pChannelIndex] += this.size;
    }

    public final
    void appendSamples(int pChannelIndex, float[] pFloatValues)
    {
        int lIndex = this.writePositions[pChannelIndex];
        // Writes a block for one channel, stepping by the channel count so that channels stay
        // interleaved.
        for (int i = 0; i < SAMPLES_PER_BLOCK; ++i)
        {
            this.samples[lIndex] = toFloatSample(pFloatValues[i]);
            lIndex += this.size;
        }
        this.writePositions[pChannelIndex] = lIndex;
    }


    @Override
    public final
    void resetSamples()
    {
        Arrays.fill(this.samples, 0f);
    }


    /**
     * Fixed capacity: a whole frame's interleaved values must fit.
     */
    public final float[] samples = new float[2304];
}
