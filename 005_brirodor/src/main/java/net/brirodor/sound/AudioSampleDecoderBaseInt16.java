package net.brirodor.sound;

import java.io.IOException;

/**
 * <p>
 * Abstract {@link AudioSampleDecoder} specialization for integer M16 sample format.
 * </p>
 *
 * @see AudioSampleDecoderBaseInt8
 * @see AudioSampleDecoderBaseInt32
 * @see AudioSampleDecoderBaseFloat32
 * @see AudioSampleDecoderBaseFloat64
 */
public abstract class AudioSampleDecoderBaseInt16 extends AudioSampleDecoderBase {

  /**
   * Constructs a new instance for the given source format.
   *
   * @param pSourceFormat  format of the source data to be decoded, this parameter must not be {@code null}.
   *
   * @throws IllegalArgumentException if any argument is {@code null}.
   */
  protected AudioSampleDecoderBaseInt16(final AudioSampleFormat pSourceFormat,
                                        final boolean pbCanSeek,
                                        final boolean pbIsStreamDecoder) {
    super(pSourceFormat, AudioSampleType.INT_16, pbCanSeek, pbIsStreamDecoder);
  }

  /**
   * The cast relies on checkSampleData having confirmed INT_16. The method is final, so subclasses
   * override the short[] variant.
   */
  @Override
  protected final void doDecode(final AudioSampleBuffer pRawData, final AudioSampleData pSamples, final int pnRemaining) throws IOException {
    this.doDecode(pRawData, ((AudioSampleDataInt16) pSamples).getSamples(), pnRemaining);
  }

  @Override
  protected final int doDecode(final AudioSampleData pSamples) throws IOException {
    return this.doDecode(((AudioSampleDataInt16) pSamples).getSamples());
  }

  /**
   * Receives the count the base class passes as pnRemaining. Block decoders must override it.
   */
  protected void doDecode(final AudioSampleBuffer pAudioData, final short[] pSampleBuffer, final int pnAudioDataBytesAvailable) throws IOException {
    throw new UnsupportedOperationException(this.getClass().toString() + " must implement block decoding method");
  }

  /**
   * Stream decoders must override it. The return value becomes the valid sample count.
   */
  protected int doDecode(final short[] pSampleBuffer) throws IOException {
    throw new UnsupportedOperationException(this.getClass().toString() + " must implement stream decoding method");
  }
}
