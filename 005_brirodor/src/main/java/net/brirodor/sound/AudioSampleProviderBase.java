package net.brirodor.sound;

import javax.sound.sampled.AudioFormat;

import static net.brirodor.util.ArgumentTool.nonNullArgument;
import static net.brirodor.util.ArgumentTool.valueInRange;

import net.brirodor.util.Logger;

/**
 * <p>
 * Base class for {@link AudioSampleProvider} implementations which internally use a {@link AudioSampleDecoder}
 * for providing samples to the caller of the corresponding {@link AudioSampleProvider#readSamples(AudioSampleData)} method.
 * </p>
 *
 * <p>
 * This class holds the decoder used internally by any {@link AudioSampleProvider} implementation.
 * Due to the comparable read loop caused by the inherent decoder, also the seeking and reading methods have been implemented generically.
 * However, it is up to specific subclass to implement methods {@link AudioSampleProvider#getTotalDataBytes()},
 * {@link AudioSampleProvider#getTotalSampleCount()}, {@link #doSeekToSampleIndex(int)} and {@link #doReadSamples(AudioSampleData)}.
 * </p>
 */
public abstract class AudioSampleProviderBase implements AudioSampleProvider {

  private static final Logger logger = Logger.getLogger(AudioSampleProviderBase.class);

  private final AudioSampleDecoder decoder;
  /**
   * Starts at 0 and changes only through seekToSampleIndex and readSamples.
   */
  private int currentSampleIndex;

  protected AudioSampleProviderBase(final AudioSampleDecoder pDecoder) {
    this.decoder = nonNullArgument(pDecoder, "pDecoder");
  }

  protected final AudioSampleDecoder getDecoder() {
    return this.decoder;
  }

  @Override
  public final AudioSampleFormat getSourceFormat() {
    return this.decoder.getSourceFormat();
  }

  @Override
  public final AudioSampleType getTargetFormat() {
    return this.decoder.getTargetFormat();
  }

  @Override
  public final AudioFormat getJavaAudioFormat() {
    return this.decoder.getJavaAudioFormat();
  }

  @Override
  public abstract long getTotalDataBytes();

  @Override
  public abstract int getTotalSampleCount();

  @Override
  public final double getTotalDurationInSeconds() {
    // For providers that report -1 samples, this yields a negative duration.
    return this.getSourceFormat().getDurationInSecondsOf(this.getTotalSampleCount());
  }

  @Override
  public final AudioSampleData allocateBuffer(final int pnExpectedSampleCount) {
    return this.decoder.createSampleData(pnExpectedSampleCount);
  }

  @Override
  public final int getCurrentSampleIndex() {
    return this.currentSampleIndex;
  }

  @Override
  public final void seekToSampleIndex(final int pnSampleIndex) {
    // The index is bounded to 0..total, so seeking to the total places the provider at the end.
    final int nTargetIndex = valueInRange(pnSampleIndex, 0, this.getTotalSampleCount());

    this.doSeekToSampleIndex(nTargetIndex);
    // Updated only after the subclass seek returns, so an exception leaves the index unchanged.
    this.currentSampleIndex = nTargetIndex;
  }

  protected abstract void doSeekToSampleIndex(int pnTargetIndex);

  @Override
  public final int readSamples(final AudioSampleData pSamples) {
    final int nTotalSampleCount = this.getTotalSampleCount();
    int nValidSampleCount = 0;

    // At or past a known end, the subclass is not called and 0 valid samples are reported. pSamples
    // must not be null on either path.
    if (nTotalSampleCount < 0 || this.currentSampleIndex < nTotalSampleCount) {
      final long nMillis = System.currentTimeMillis();
      nValidSampleCount = this.doReadSamples(nonNullArgument(pSamples));
      if (logger.isInfoEnabled()) {
        final long nMillisDone = System.currentTimeMillis();

        logger.info("decode time: " + (nMillisDone - nMillis) + " ms, " +
                    "valid samples: " + nValidSampleCount);
      }

      // An early end is masked: the expected count is reported with zeroed samples, so the index
      // still reaches the total. For example, total 1000, index 900 and a 256-sample buffer give
      // 100 silent samples and index 1000.
      if (nValidSampleCount == 0 && nTotalSampleCount >= 0) {
        logger.info("reached unexpected end of stream");

        // simulate expected read result
        final int nPotentialSampleCount = (nTotalSampleCount - this.currentSampleIndex);
        final int nBufferSize = pSamples.getTotalSampleCount();
        nValidSampleCount = (nPotentialSampleCount < nBufferSize) ? nPotentialSampleCount : nBufferSize;

        // update current sample index
        this.currentSampleIndex += nValidSampleCount;

        // simulate end of data
        pSamples.resetToZero();
      }
      else {
        // update current sample index
        this.currentSampleIndex += nValidSampleCount;

        // check potential sample index overrun with consequent adjustment
        if (nTotalSampleCount >= 0 && this.currentSampleIndex > nTotalSampleCount) {
          final int nExcessSampleCount = this.currentSampleIndex - nTotalSampleCount;

          if (logger.isInfoEnabled()) {
            logger.info("read " + nExcessSampleCount + " samples beyond limit of " + nTotalSampleCount);
          }
          if (nExcessSampleCount >= nValidSampleCount) {
            nValidSampleCount = 0;
          }
          else {
            nValidSampleCount -= nExcessSampleCount;
          }
          this.currentSampleIndex = nTotalSampleCount;
        }
      }
    }

    // Always written, so the buffer's valid count matches the return value.
    pSamples.setValidSampleCount(nValidSampleCount);
    return nValidSampleCount;
  }

  protected abstract int doReadSamples(final AudioSampleData pSamples);
}
