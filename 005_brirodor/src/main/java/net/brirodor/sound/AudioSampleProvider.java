package net.brirodor.sound;

import javax.sound.sampled.AudioFormat;

/**
 * <p>
 * Generator for sound samples which are provided via audio decoder.
 * </p>
 */
public interface AudioSampleProvider {

  /**
   * <p>
   * Obtains format of the source data from which the samples are provided by this provider instance.
   * </p>
   *
   * @return format of the source data,
   *         this value is never {@code null}
   */
  public AudioSampleFormat getSourceFormat();

  /**
   * <p>
   * Obtains type of the samples provided (in most cases after actual decoding) by this provider instance.
   * </p>
   *
   * <p>
   * Note that this type must also be used for allocating appropriate sample buffers (see {@link #allocateBuffer(int) allocateBuffer}).
   * </p>
   *
   * @return type of the samples provided after decoding,
   *         this value is never {@code null}
   */
  public AudioSampleType getTargetFormat();

  /**
   * <p>
   * Obtains a Java Sound API audio format which is implemented by the inherent sample data.
   * </p>
   *
   * <p>
   * This method may be necessary in case the samples are not returned to the caller
   * that means the samples are returned directly as data line content buffer.
   * Since this data is of the corresponding Java Sound API classes,
   * they must provide this type of format information.
   * However, RAW formats (of bitstream notation) are not described by this format,
   * but can be extracted from the sample source format description;
   * </p>
   *
   * @return format of the samples in the Java Sound API specific format description,
   *         this value is {@code null} if the samples are not returned directly,
   *         or if they are not available in Java Sound API specific representation
   */
  public AudioFormat getJavaAudioFormat();

  /**
   * <p>
   * Obtains the amount of data bytes available from this provider instance.
   * </p>
   *
   * @return amount of available data bytes, or -1 if unknown (e.g. stream oriented)
   */
  public long getTotalDataBytes();

  /**
   * <p>
   * Obtains the amount of samples available from this provider instance.
   * </p>
   *
   * @return amount of available samples, or -1 if unknown (e.g. stream oriented)
   */
  public int getTotalSampleCount();

  /**
   * <p>
   * Obtains time span in seconds covered by the total sample set of this sample provider.
   * </p>
   */
  public double getTotalDurationInSeconds();

  /**
   * <p>
   * Allocates a sample buffer for use with this provider.
   * </p>
   *
   * <p>
   * The data contained in the returned sample buffer is only valid if the type is correct,
   * and if the length is supported by the capacity of this buffer.
   * </p>
   *
   * @param pnExpectedSampleCount  number of samples which should be loaded into this buffer,
   *                               a larger value may result in allocating method to reserve a larger buffer
   *
   * @return newly allocated sample data instance according to the samples to be provided
   */
  public AudioSampleData allocateBuffer(final int pnExpectedSampleCount);

  /**
   * <p>
   * Obtains index of the current sample to be read.
   * </p>
   *
   * @return index of the current sample to be read
   */
  public int getCurrentSampleIndex();

  /**
   * <p>
   * Moves this provider to the desired sample index.
   * </p>
   *
   * <p>
   * This method must be supported by providers which claim to be seekable.
   * If the provider does not support streaming then it must support this method.
   * </p>
   *
   * @param pnSampleIndex  index of the sample to which this provider instance shall be moved,
   *                       value is constrained to the number of available samples
   */
  public void seekToSampleIndex(final int pnSampleIndex);

  /**
   * <p>
   * Reads number of samples as possible until filling the buffer or reaching end of data.
   * </p>
   *
   * <p>
   * Once the {@link AudioSampleData} instance has been filled it carries valid samples until the next method call modifies its content!
   * </p>
   *
   * @param pSamples  result value in case method completes successfully
   *
   * @return actual number of received samples,
   *         returns 0 if end of data is reached
   */
  public int readSamples(final AudioSampleData pSamples);
}
