/*
 * Base for in-memory PCM sample arrays stored interleaved: all channels of sample 0, then all
 * channels of sample 1, and so on. Subclasses own the typed array of channelCount times
 * totalSampleCount entries and provide typed access, zeroing and serialisation, while this class
 * maps a channel and sample to an array index and tracks how many samples are valid. Typical use
 * is allocateBuffer once, fill samples, then writeTo to encode the valid prefix into the buffer
 * and record its valid counts there.
 */
package net.brirodor.sound;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Logger;
import net.brirodor.util.MemoryOutputStream;

public abstract class AudioSampleData<T extends ValueSequence> {
    
    private static final Logger logger = Logger.getLogger(AudioSampleData.class);

    private final int channelCount;

    private final int totalSampleCount;

    private final int arraySize;

    private final int maxChannel;

    private int validSampleCount;

    /**
     * Upper bound for checked sample indices, kept at validSampleCount - 1 by the constructor and
     * by setValidSampleCount.
     */
    private int maxSampleIndex;

    private boolean checkSampleAccessParams = true;

    AudioSampleData(int pnChannelCount, int pnTotalSampleCount) {
        channelCount = ArgumentTool.positiveValue(pnChannelCount, "pnChannelCount");
        totalSampleCount = ArgumentTool.positiveValue(pnTotalSampleCount, "pnSampleCount");
        validSampleCount = totalSampleCount;
        arraySize = (channelCount * totalSampleCount);
        maxChannel = (channelCount - 1);
        maxSampleIndex = (validSampleCount - 1);
    }

    public abstract AudioSampleType getSampleType();

    public final int getChannelCount() {
        return channelCount;
    }

    public final int getTotalSampleCount() {
        return totalSampleCount;
    }

    public final int getValidSampleCount() {
        return validSampleCount;
    }

    final void setValidSampleCount(int pnValidCount) {
        this.validSampleCount = ArgumentTool.valueInRange(pnValidCount, 0, totalSampleCount, "pnValidCount");
        // Lowering the valid count narrows checked access and the written prefix but leaves the
        // array and its size unchanged; with 0 valid samples the allowed sample range becomes 0 to
        // -1.
        this.maxSampleIndex = (validSampleCount - 1);
    }

    public final boolean isFullyValid() {
        return (totalSampleCount == validSampleCount);
    }

    public final int getArraySize() {
        return arraySize;
    }

    public final int getTotalByteCount() {
        return (arraySize * getSampleType().getSampleSizeInBytes());
    }

    public final int getSampleIndex(int pnChannel, int pnSample) {
        // The interleaved index is channel + sample * channelCount; with 2 channels, channel 1 of
        // sample 3 maps to 7. With checking off nothing is tested here, so channel 2 of sample 0
        // in a 2-channel array maps to index 2, the first channel of sample 1.
        return (
            (checkSampleAccessParams ? ArgumentTool.valueInRange(pnChannel, 0, maxChannel, "pnChannel") + (ArgumentTool.valueInRange(pnSample, 0, maxSampleIndex, "pnSample") * channelCount) : (pnChannel + (pnSample * channelCount)))
        );
    }

    public abstract Number getSampleValue(int pnChannel, int pnSampleIndex);

    public final boolean isCheckSampleAccessParams() {
        return checkSampleAccessParams;
    }

    public final void setCheckSampleAccessParams(boolean pbCheckSampleAccessParams) {
        this.checkSampleAccessParams = pbCheckSampleAccessParams;
    }

    public final void writeTo(final AudioSampleBuffer pNioBuffer, final boolean pbBigEndian) {
        MemoryOutputStream os = new MemoryOutputStream(pNioBuffer.getRawData());
        DataOutputStream dos = new DataOutputStream(os);
        try {
            // Only valid samples across all channels are encoded: 2 channels with 100 valid
            // samples write 200 values, and the recorded byte count is 200 times the sample size.
            int nTotalValueCount = (validSampleCount * channelCount);
            doWriteTo(dos, pbBigEndian, nTotalValueCount);
            dos.flush();
            dos.close();
            // The counts are set only after a successful write; on IOException they keep their
            // previous values and the error is only logged.
            pNioBuffer.setValidCounts(validSampleCount, nTotalValueCount * getSampleType().getSampleSizeInBytes());
        }
        catch (IOException e) {
            logger.warn("error writing sample data to buffer: " + e, e);
        }
    }

    public final AudioSampleBuffer allocateBuffer() {
        // Sized for the full total rather than the valid count, so a later writeTo of any valid
        // prefix fits.
        return new AudioSampleBuffer(totalSampleCount, getTotalByteCount());
    }

    public abstract T createValueSequence();

    public abstract void resetToZero();

    protected abstract void doWriteTo(DataOutput pO, boolean pbBigEndian, int pnTotalValueCount) throws IOException;

}
