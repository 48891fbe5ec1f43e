/*
 * Contract for decoders that turn a source format into AudioSampleData of a target sample type,
 * with optional seeking by sample index and filling of an AudioSampleBuffer.
 */
package net.brirodor.sound;

import javax.sound.sampled.AudioFormat;

public interface AudioSampleDecoder {

    AudioSampleFormat getSourceFormat();

    AudioSampleType getTargetFormat();

    AudioFormat getJavaAudioFormat();

    AudioSampleData createSampleData(int pnSamplesToDecode);

    boolean canSeek();

    int getTotalSampleCount();

    void seekToSampleIndex(int pnSampleIndex);

    boolean isStreamDecoder();

    int decode(AudioSampleBuffer pNioBuffer, AudioSampleData pFloatPcm);

    int decode(AudioSampleData pFloatPcm);

}
