/*
 * Sample storage for 32-bit float PCM in one interleaved float array, with each value checked
 * against the range -1.0 to 1.0 when set. Encoding writes the first pnTotalValueCount floats
 * either in DataOutput's big-endian order or through LittleEndianDataOutput for little-endian
 * output.
 */
package net.brirodor.sound;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.LittleEndianDataOutput;

public final class AudioSampleDataFloat32 extends AudioSampleData<ValueSequenceFloat32> {

    private final float[] samples;

    AudioSampleDataFloat32(int pnChannelCount, int pnTotalSampleCount) {
        super(pnChannelCount, pnTotalSampleCount);
        samples = new float[getArraySize()];
    }

    @Override
    public final AudioSampleType getSampleType() {
        return AudioSampleType.FLOAT_32;
    }

    @Override
    public final Number getSampleValue(int pnChannel, int pnSampleIndex) {
        return getSample(pnChannel, pnSampleIndex);
    }

    public final float getSample(int pnChannel, int pnSampleIndex) {
        return samples[getSampleIndex(pnChannel, pnSampleIndex)];
    }

    public final void setSample(int pnChannel, int pnSampleIndex, float pfValue) {
        // Only setSample range-checks values; resetToZero writes zeros, which are inside the
        // range.
        samples[getSampleIndex(pnChannel, pnSampleIndex)] = ArgumentTool.valueInRange(pfValue, -1.0f, 1.0f, "pnValue");
    }

    final float[] getSamples() {
        return samples;
    }

    @Override
    public final ValueSequenceFloat32 createValueSequence() {
        // Hands the backing array itself to the sequence constructor.
        return new ValueSequenceFloat32(samples);
    }

    @Override
    public final void resetToZero() {
        Arrays.fill(samples, 0f);
    }

    @Override
    protected final void doWriteTo(final DataOutput pO, final boolean pbBigEndian, final int pnTotalValueCount) throws IOException {
        if (pbBigEndian) {
            for (int i = 0; i < pnTotalValueCount; i++) {
                // Values go out in array order, so the interleaved channel layout carries into the
                // byte stream unchanged.
                pO.writeFloat(samples[i]);
            }
        }
        else {
            // One wrapper per call writes each float through pO with its bytes reversed relative
            // to writeFloat.
            LittleEndianDataOutput ledo = new LittleEndianDataOutput(pO);
            for (int i = 0; i < pnTotalValueCount; i++) {
                ledo.writeLEFloat(samples[i]);
            }
        }
    }

}
