/*
 * Sample storage for signed 16-bit PCM in one interleaved short array. Any short is accepted on
 * write, and encoding emits the first pnTotalValueCount values as two bytes each, big-endian
 * through DataOutput or little-endian through LittleEndianDataOutput.
 */
package net.brirodor.sound;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

import net.brirodor.util.LittleEndianDataOutput;

public final class AudioSampleDataInt16 extends AudioSampleData<ValueSequenceInt16> {

    private final short[] samples;

    AudioSampleDataInt16(int pnChannelCount, int pnTotalSampleCount) {
        super(pnChannelCount, pnTotalSampleCount);
        samples = new short[getArraySize()];
    }

    @Override
    public final AudioSampleType getSampleType() {
        return AudioSampleType.INT_16;
    }

    @Override
    public final Number getSampleValue(int pnChannel, int pnSampleIndex) {
        // Boxes the sample so callers of the base class can read any sample type as a Number.
        return Short.valueOf(getSample(pnChannel, pnSampleIndex));
    }

    public final short getSample(int pnChannel, int pnSampleIndex) {
        return samples[getSampleIndex(pnChannel, pnSampleIndex)];
    }

    public final void setSample(int pnChannel, int pnSampleIndex, short pnValue) {
        // Every short value is accepted; there is no range check on the value, only on the indices
        // when checking is on.
        samples[getSampleIndex(pnChannel, pnSampleIndex)] = pnValue;
    }

    final short[] getSamples() {
        return samples;
    }

    @Override
    public final ValueSequenceInt16 createValueSequence() {
        // Hands the backing array itself to the sequence constructor.
        return new ValueSequenceInt16(samples);
    }

    @Override
    public final void resetToZero() {
        Arrays.fill(samples, (short)0);
    }

    @Override
    protected final void doWriteTo(final DataOutput pO, final boolean pbBigEndian, final int pnTotalValueCount) throws IOException {
        if (pbBigEndian) {
            for (int i = 0; i < pnTotalValueCount; i++) {
                // Values go out in array order, keeping the interleaved channel layout in the byte
                // stream.
                pO.writeShort(samples[i]);
            }
        }
        else {
            // One wrapper per call writes each short through pO with its two bytes swapped
            // relative to writeShort.
            LittleEndianDataOutput ledo = new LittleEndianDataOutput(pO);
            for (int i = 0; i < pnTotalValueCount; i++) {
                ledo.writeLEShort(samples[i]);
            }
        }
    }

}
