/*
 * Sample storage for 64-bit float PCM in one interleaved double array, with each value checked
 * against the range -1.0 to 1.0 when set. Encoding writes the first pnTotalValueCount doubles
 * either in DataOutput's big-endian order or through LittleEndianDataOutput for little-endian
 * output.
 */
package net.brirodor.sound;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.LittleEndianDataOutput;

public final class AudioSampleDataFloat64 extends AudioSampleData<ValueSequenceFloat64> {

    private final double[] samples;

    AudioSampleDataFloat64(int pnChannelCount, int pnTotalSampleCount) {
        super(pnChannelCount, pnTotalSampleCount);
        samples = new double[getArraySize()];
    }

    @Override
    public final AudioSampleType getSampleType() {
        return AudioSampleType.FLOAT_64;
    }

    @Override
    public final Number getSampleValue(int pnChannel, int pnSampleIndex) {
        return getSample(pnChannel, pnSampleIndex);
    }

    public final double getSample(int pnChannel, int pnSampleIndex) {
        return samples[getSampleIndex(pnChannel, pnSampleIndex)];
    }

    public final void setSample(int pnChannel, int pnSampleIndex, double pdValue) {
        // Only setSample range-checks values; resetToZero writes zeros, which are inside the
        // range.
        samples[getSampleIndex(pnChannel, pnSampleIndex)] = ArgumentTool.valueInRange(pdValue, -1.0, 1.0, "pnValue");
    }

    final double[] getSamples() {
        return samples;
    }

    @Override
    public final ValueSequenceFloat64 createValueSequence() {
        // Hands the backing array itself to the sequence constructor.
        return new ValueSequenceFloat64(samples);
    }

    @Override
    public final void resetToZero() {
        Arrays.fill(samples, 0d);
    }

    @Override
    protected final void doWriteTo(final DataOutput pO, final boolean pbBigEndian, final int pnTotalValueCount) throws IOException {
        if (pbBigEndian) {
            for (int i = 0; i < pnTotalValueCount; i++) {
                // Values go out in array order, so the interleaved channel layout carries into the
                // byte stream unchanged.
                pO.writeDouble(samples[i]);
            }
        }
        else {
            // One wrapper per call writes each double through pO with its bytes reversed relative
            // to writeDouble.
            LittleEndianDataOutput ledo = new LittleEndianDataOutput(pO);
            for (int i = 0; i < pnTotalValueCount; i++) {
                ledo.writeLEDouble(samples[i]);
            }
        }
    }

}
