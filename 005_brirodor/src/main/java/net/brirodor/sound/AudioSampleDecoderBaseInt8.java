package net.brirodor.sound;

import java.io.IOException;

/**
 * <p>
 * Abstract {@link AudioSampleDecoder} specialization for integer M8 sample format.
 * </p>
 *
 * @see AudioSampleDecoderBaseInt16
 * @see AudioSampleDecoderBaseInt32
 * @see AudioSampleDecoderBaseFloat32
 * @see AudioSampleDecoderBaseFloat64
 */
public abstract class AudioSampleDecoderBaseInt8 extends AudioSampleDecoderBase {

  /**
   * Constructs a new instance for the given source format.
   *
   * @param pSourceFormat  format of the source data to be decoded, this parameter must not be {@code null}.
   *
   * @throws IllegalArgumentException if any argument is {@code null}.
   */
  protected AudioSampleDecoderBaseInt8(final AudioSampleFormat pSourceFormat,
                                       final boolean pbCanSeek,
                                       final boolean pbIsStreamDecoder) {
    super(pSourceFormat, AudioSampleType.INT_8, pbCanSeek, pbIsStreamDecoder);
  }

  /**
   * The cast relies on checkSampleData having confirmed INT_8. The method is final, so subclasses
   * override the byte[] variant.
   */
  @Override
  protected final void doDecode(final AudioSampleBuffer pRawData, final AudioSampleData pSamples, final int pnRemaining) throws IOException {
    this.doDecode(pRawData, ((AudioSampleDataInt8) pSamples).getSamples(), pnRemaining);
  }

  @Override
  protected final int doDecode(final AudioSampleData pSamples) throws IOException {
    return this.doDecode(((AudioSampleDataInt8) pSamples).getSamples());
  }

  /**
   * Receives the count the base class passes as pnRemaining. Block decoders must override it.
   */
  protected void doDecode(final AudioSampleBuffer pAudioData, final byte[] pSampleBuffer, final int pnAudioDataBytesAvailable) throws IOException {
    throw new UnsupportedOperationException(this.getClass().toString() + " must implement block decoding method");
  }

  /**
   * Stream decoders must override it. The return value becomes the valid sample count.
   */
  protected int doDecode(final byte[] pSampleBuffer) throws IOException {
    throw new UnsupportedOperationException(this.getClass().toString() + " must implement stream decoding method");
  }
}
