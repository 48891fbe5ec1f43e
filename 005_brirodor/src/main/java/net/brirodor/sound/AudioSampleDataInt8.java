/*
 * Sample storage for signed 8-bit PCM in one interleaved byte array. Since each value is a single
 * byte, encoding copies the valid prefix straight to the output without regard to byte order.
 */
package net.brirodor.sound;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class AudioSampleDataInt8 extends AudioSampleData<ValueSequenceInt8> {

    private final byte[] samples;

    AudioSampleDataInt8(int pnChannelCount, int pnTotalSampleCount) {
        super(pnChannelCount, pnTotalSampleCount);
        samples = new byte[getArraySize()];
    }

    @Override
    public final AudioSampleType getSampleType() {
        return AudioSampleType.INT_8;
    }

    @Override
    public final Number getSampleValue(int pnChannel, int pnSampleIndex) {
        // Boxes the sample so callers of the base class can read any sample type as a Number.
        return Byte.valueOf(getSample(pnChannel, pnSampleIndex));
    }

    public final byte getSample(int pnChannel, int pnSampleIndex) {
        return samples[getSampleIndex(pnChannel, pnSampleIndex)];
    }

    public final void setSample(int pnChannel, int pnSampleIndex, byte pcValue) {
        // Every byte value is accepted; only the indices are checked, and only when checking is
        // on.
        samples[getSampleIndex(pnChannel, pnSampleIndex)] = pcValue;
    }

    final byte[] getSamples() {
        return samples;
    }

    @Override
    public final ValueSequenceInt8 createValueSequence() {
        // Hands the backing array itself to the sequence constructor.
        return new ValueSequenceInt8(samples);
    }

    @Override
    public final void resetToZero() {
        Arrays.fill(samples, (byte)0);
    }

    @Override
    protected final void doWriteTo(final DataOutput pO, final boolean pbBigEndian, final int pnTotalValueCount) throws IOException {
        // A single byte has no byte order, so pbBigEndian is ignored and the first
        // pnTotalValueCount bytes go out in one bulk write.
        pO.write(samples, 0, pnTotalValueCount);
    }

}
