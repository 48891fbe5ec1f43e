package net.brirodor.sound;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;

import static net.brirodor.util.ArgumentTool.nonNegativeValue;
import static net.brirodor.util.ArgumentTool.nonNullArgument;

import net.brirodor.util.Logger;

/**
 * <p>
 * Abstract {@link AudioSampleDecoder} type for performing on-the-fly format conversion when loading audio samples.
 * </p>
 *
 * <p>
 * Normally this class serves as abstract base class for its sample type specific specializations.
 * Typically, these specializations should be used to create decoder implementations.
 * However, this class might be used directly for reference in case there is no such specialization available.
 * </p>
 *
 * @see AudioSampleDecoderBaseInt8
 * @see AudioSampleDecoderBaseInt16
 * @see AudioSampleDecoderBaseInt32
 * @see AudioSampleDecoderBaseFloat32
 * @see AudioSampleDecoderBaseFloat64
 */
public abstract class AudioSampleDecoderBase implements AudioSampleDecoder {

  private static final Logger logger = Logger.getLogger(AudioSampleDecoderBase.class);

  private final AudioSampleFormat sourceFormat;
  private final AudioSampleType targetFormat;
  private final boolean seekable;
  private final boolean streamDecoder;

  /**
   * Constructs a new instance for the given source and target formats.
   *
   * @param pSourceFormat  format of the source data to be decoded, this parameter must not be {@code null}.
   * @param pTargetFormat  format of the target data to be generated during decoding, this parameter must not be {@code null}.
   * @param pbCanSeek      flag indicating whether this decoder supports seeking.
   * @param pbIsStreamDecoder  flag indicating whether this decoder shall be IO oriented (true) or work on data chunks (false).
   *
   * @throws IllegalArgumentException if any argument is {@code null}.
   */
  protected AudioSampleDecoderBase(final AudioSampleFormat pSourceFormat,
                                   final AudioSampleType pTargetFormat,
                                   final boolean pbCanSeek,
                                   final boolean pbIsStreamDecoder) {
    this.sourceFormat = nonNullArgument(pSourceFormat, "pSourceFormat");
    this.targetFormat = nonNullArgument(pTargetFormat, "pTargetFormat");
    this.seekable = pbCanSeek;
    this.streamDecoder = pbIsStreamDecoder;
  }

  @Override
  public final AudioSampleFormat getSourceFormat() {
    return sourceFormat;
  }

  @Override
  public final AudioSampleType getTargetFormat() {
    return targetFormat;
  }

  @Override
  public final AudioFormat getJavaAudioFormat() {
    final AudioFormat format;

    // Only integer targets get a Java Sound format, built as signed and big-endian with the source
    // rate and channel count. For example, INT_16 from a 44100 Hz stereo source gives 16-bit
    // signed big-endian at 44100 Hz with 2 channels. Float targets return null.
    switch (this.targetFormat) {
      case INT_8:
      case INT_16:
      case INT_32: {
        format = new AudioFormat(this.sourceFormat.getSampleRateHz(),
                                 this.targetFormat.getSampleSizeInBits(),
                                 this.sourceFormat.getChannelCount(),
                                 true,
                                 true);
        break;
      }
      case FLOAT_32:
      case FLOAT_64:
      default: {
        format = null;
      }
    }

    return format;
  }

  @Override
  public final AudioSampleData createSampleData(final int pnBufferSize) {
    return AudioSampleDataFactory.create(this.targetFormat, this.sourceFormat.getChannelCount(), pnBufferSize);
  }

  @Override
  public final boolean canSeek() {
    return this.seekable;
  }

  @Override
  public final int getTotalSampleCount() {
    // A non-seekable decoder reports -1 without calling the hook, so only seekable subclasses have
    // to override doGetTotalSampleCount.
    return this.seekable ? this.doGetTotalSampleCount() : -1;
  }

  /**
   * Throws by default, so every decoder built with pbCanSeek true must override it.
   */
  protected int doGetTotalSampleCount() {
    throw new UnsupportedOperationException(this.getClass().toString() + " must implement seeking size method");
  }

  @Override
  public final void seekToSampleIndex(final int pnTargetIndex) {
    // A negative index is rejected before the hook runs. An IOException from the hook is only
    // logged, so the caller cannot tell whether the seek took effect.
    if (this.seekable) {
      try {
        this.doSeekToSampleIndex(nonNegativeValue(pnTargetIndex, "pnTargetIndex"));
      }
      catch (final IOException e) {
        logger.warn("error during seeking: " + e, e);
      }
    }
    else {
      throw new UnsupportedOperationException("stream decoder cannot decode from data block");
    }
  }

  protected void doSeekToSampleIndex(final int pnTargetIndex) throws IOException {
    throw new UnsupportedOperationException(this.getClass().toString() + " must implement seeking method");
  }

  @Override
  public final boolean isStreamDecoder() {
    return this.streamDecoder;
  }

  @Override
  public final int decode(final AudioSampleBuffer pRawData, final AudioSampleData pSamples) {
    // Block decoding works only for decoders built with pbIsStreamDecoder false; stream decoders
    // must use decode(AudioSampleData).
    if ( this.streamDecoder ) {
      throw new UnsupportedOperationException("stream decoder cannot decode from data block");
    }

    nonNullArgument(pRawData, "pRawData");
    this.checkSampleData(pSamples);

    // initialize
    int nRemaining = pRawData.getValidSampleCount();
    final int nBufferSize = pSamples.getTotalSampleCount();

    // decode as much as possible
    if (nRemaining > nBufferSize) {
      nRemaining = nBufferSize;
    }

    int nTotalDecoded = 0;
    try {
      // The full capped count counts as decoded only if doDecode returns normally. On IOException
      // the valid count becomes 0, never a partial count.
      this.doDecode(pRawData, pSamples, nRemaining);
      nTotalDecoded = nRemaining;
    }
    catch (final IOException e) {
      logger.warn("failed to decode: " + e, e);
    }
    // Always set, even on failure, so no stale count from an earlier call survives.
    pSamples.setValidSampleCount(nTotalDecoded);

    // done
    return nTotalDecoded;
  }

  @Override
  public final int decode(final AudioSampleData pSamples) {
    // Only stream decoders read from their own source; block decoders need a data block.
    if ( this.streamDecoder == false ) {
      throw new UnsupportedOperationException("block decoder needs data block to decode");
    }

    this.checkSampleData(pSamples);

    // decode
    int nTotalDecoded = 0;
    try {
      // The subclass's return value becomes the valid sample count as is.
      nTotalDecoded = this.doDecode(pSamples);
    }
    catch (final IOException e) {
      logger.error("failed to decode: " + e, e);
    }

    // done
    pSamples.setValidSampleCount(nTotalDecoded);
    return nTotalDecoded;
  }

  /**
   * The specializations cast pSamples to their type-specific data class after this check. The
   * sample type must equal the target type and the channel counts must match.
   */
  private void checkSampleData(final AudioSampleData pSamples) {
    nonNullArgument(pSamples, "pSamples");

    // check configuration match
    if (this.targetFormat != pSamples.getSampleType()) {
      throw new IllegalArgumentException("unsupported target format: " + pSamples.getSampleType());
    }
    if (this.sourceFormat.getChannelCount() != pSamples.getChannelCount()) {
      throw new IllegalArgumentException("channel count mismatch: source has " + this.sourceFormat.getChannelCount() + " channels, but target has " + pSamples.getChannelCount());
    }
  }

  /**
   * pnRemaining is already capped to the buffer capacity. Returning normally means that many
   * samples were written.
   */
  protected abstract void doDecode(final AudioSampleBuffer pRawData,
                                   final AudioSampleData pSamples,
                                   final int pnRemaining) throws IOException;

  /**
   * Returns the number of samples written; it becomes the valid sample count.
   */
  protected abstract int doDecode(final AudioSampleData pSamples) throws IOException;

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();

    sb.append(this.sourceFormat.toString());
    sb.append(" -> ");
    sb.append(this.targetFormat);

    return sb.toString();
  }
}
