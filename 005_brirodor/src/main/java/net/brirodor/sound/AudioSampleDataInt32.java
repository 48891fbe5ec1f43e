/*
 * Sample storage for signed 32-bit PCM in one interleaved int array. Any int is accepted on write,
 * and encoding emits the first pnTotalValueCount values as four bytes each, big-endian through
 * DataOutput or little-endian through LittleEndianDataOutput.
 */
package net.brirodor.sound;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

import net.brirodor.util.LittleEndianDataOutput;

public final class AudioSampleDataInt32 extends AudioSampleData<ValueSequenceInt32> {

    private final int[] samples;

    AudioSampleDataInt32(int pnChannelCount, int pnTotalSampleCount) {
        super(pnChannelCount, pnTotalSampleCount);
        samples = new int[getArraySize()];
    }

    @Override
    public final AudioSampleType getSampleType() {
        return AudioSampleType.INT_32;
    }

    @Override
    public final Number getSampleValue(int pnChannel, int pnSampleIndex) {
        // Boxes the sample so callers of the base class can read any sample type as a Number.
        return Integer.valueOf(getSample(pnChannel, pnSampleIndex));
    }

    public final int getSample(int pnChannel, int pnSampleIndex) {
        return samples[getSampleIndex(pnChannel, pnSampleIndex)];
    }

    public final void setSample(int pnChannel, int pnSampleIndex, int pnValue) {
        // Every int value is accepted; only the indices are checked, and only when checking is on.
        samples[getSampleIndex(pnChannel, pnSampleIndex)] = pnValue;
    }

    final int[] getSamples() {
        return samples;
    }

    @Override
    public final ValueSequenceInt32 createValueSequence() {
        // Hands the backing array itself to the sequence constructor.
        return new ValueSequenceInt32(samples);
    }

    @Override
    public final void resetToZero() {
        Arrays.fill(samples, 0);
    }

    @Override
    protected final void doWriteTo(final DataOutput pO, final boolean pbBigEndian, final int pnTotalValueCount) throws IOException {
        if (pbBigEndian) {
            for (int i = 0; i < pnTotalValueCount; i++) {
                // Values go out in array order, keeping the interleaved channel layout in the byte
                // stream.
                pO.writeInt(samples[i]);
            }
        }
        else {
            // One wrapper per call writes each int through pO with its bytes reversed relative to
            // writeInt.
            LittleEndianDataOutput ledo = new LittleEndianDataOutput(pO);
            for (int i = 0; i < pnTotalValueCount; i++) {
                ledo.writeLEInt(samples[i]);
            }
        }
    }

}
