/*
 * Fixed-size byte buffer for encoded sample data, sized once at construction, plus counts of how
 * many samples and bytes are currently meaningful. A producer such as AudioSampleData.writeTo
 * fills the raw bytes and then calls setValidCounts, and writeTo passes on only that valid prefix.
 * Both valid counts start at zero, so writeTo sends nothing until they are set.
 */
package net.brirodor.sound;

import java.io.DataInput;
import java.io.InputStream;

import javax.sound.sampled.SourceDataLine;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Binary;

public final class AudioSampleBuffer {

    private final int totalSampleCount;

    private final Binary binaryData;

    private int validSampleCount;

    private int validByteCount;

    public AudioSampleBuffer(int pnSampleCount, int pnByteCount) {
        totalSampleCount = ArgumentTool.positiveValue(pnSampleCount, "pnSampleCount");
        binaryData = new Binary(new byte[ArgumentTool.positiveValue(pnByteCount, "pnByteCount")]);
    }

    public final int getTotalSampleCount() {
        return totalSampleCount;
    }

    public final int getValidSampleCount() {
        return validSampleCount;
    }

    public final int getTotalByteCount() {
        return binaryData.getSize();
    }

    public final int getValidByteCount() {
        return validByteCount;
    }

    public final byte[] getRawData() {
        return binaryData.getBytes();
    }

    public final DataInput getRawSampleData() {
        return binaryData.getDataInput();
    }

    public final InputStream getStreamSampleData() {
        return binaryData.getByteStream();
    }

    public final void setValidCounts(int pnValidSamples, int pnValidBytes) {
        // Each count may run from zero up to its capacity inclusive; the sample and byte counts
        // are checked separately, never against each other.
        validSampleCount = ArgumentTool.valueInRange(pnValidSamples, 0, totalSampleCount, "pnValidSamples");
        validByteCount = ArgumentTool.valueInRange(pnValidBytes, 0, binaryData.getSize(), "pnValidBytes");
    }

    public final void writeTo(SourceDataLine pDataLine) {
        // Writes only the first validByteCount bytes, so bytes past them left by an earlier,
        // longer fill are not sent.
        pDataLine.write(binaryData.getBytes(), 0, validByteCount);
    }

    @Override
    public String toString() {
        return "samples: " + validSampleCount + "/" + totalSampleCount + ", bytes: " + validByteCount + "/" + binaryData.getSize();
    }

}
