package net.brirodor.sound;

import java.io.IOException;

/**
 * <p>
 * Abstract {@link AudioSampleDecoder} specialization for integer M32 sample format.
 * </p>
 *
 * @see AudioSampleDecoderBaseInt8
 * @see AudioSampleDecoderBaseInt16
 * @see AudioSampleDecoderBaseFloat32
 * @see AudioSampleDecoderBaseFloat64
 */
public abstract class AudioSampleDecoderBaseInt32 extends AudioSampleDecoderBase {

  /**
   * Constructs a new instance for the given source format.
   *
   * @param pSourceFormat  format of the source data to be decoded, this parameter must not be {@code null}.
   *
   * @throws IllegalArgumentException if any argument is {@code null}.
   */
  protected AudioSampleDecoderBaseInt32(final AudioSampleFormat pSourceFormat,
                                        final boolean pbCanSeek,
                                        final boolean pbIsStreamDecoder) {
    super(pSourceFormat, AudioSampleType.INT_32, pbCanSeek, pbIsStreamDecoder);
  }

  /**
   * The cast relies on checkSampleData having confirmed INT_32. The method is final, so subclasses
   * override the int[] variant.
   */
  @Override
  protected final void doDecode(final AudioSampleBuffer pRawData, final AudioSampleData pSamples, final int pnRemaining) throws IOException {
    this.doDecode(pRawData, ((AudioSampleDataInt32) pSamples).getSamples(), pnRemaining);
  }

  @Override
  protected final int doDecode(final AudioSampleData pSamples) throws IOException {
    return this.doDecode(((AudioSampleDataInt32) pSamples).getSamples());
  }

  /**
   * Receives the count the base class passes as pnRemaining. Block decoders must override it.
   */
  protected void doDecode(final AudioSampleBuffer pAudioData, final int[] pSampleBuffer, final int pnAudioDataBytesAvailable) throws IOException {
    throw new UnsupportedOperationException(this.getClass().toString() + " must implement block decoding method");
  }

  /**
   * Stream decoders must override it. The return value becomes the valid sample count.
   */
  protected int doDecode(final int[] pSampleBuffer) throws IOException {
    throw new UnsupportedOperationException(this.getClass().toString() + " must implement stream decoding method");
  }
}
