package net.brirodor.sound;

import java.io.IOException;

/**
 * <p>
 * Abstract {@link AudioSampleDecoder} specialization for floating point M32 sample format.
 * </p>
 *
 * @see AudioSampleDecoderBaseFloat64
 * @see AudioSampleDecoderBaseInt8
 * @see AudioSampleDecoderBaseInt16
 * @see AudioSampleDecoderBaseInt32
 */
public abstract class AudioSampleDecoderBaseFloat32 extends AudioSampleDecoderBase {

  /**
   * Constructs a new instance for the given source format.
   *
   * @param pSourceFormat  format of the source data to be decoded, this parameter must not be {@code null}.
   *
   * @throws IllegalArgumentException if any argument is {@code null}.
   */
  protected AudioSampleDecoderBaseFloat32(final AudioSampleFormat pSourceFormat,
                                          final boolean pbCanSeek,
                                          final boolean pbIsStreamDecoder) {
    super(pSourceFormat, AudioSampleType.FLOAT_32, pbCanSeek, pbIsStreamDecoder);
  }

  /**
   * The cast relies on checkSampleData having confirmed FLOAT_32. The method is final, so
   * subclasses override the float[] variant instead.
   */
  @Override
  protected final void doDecode(final AudioSampleBuffer pRawData, final AudioSampleData pSamples, final int pnRemaining) throws IOException {
    this.doDecode(pRawData, ((AudioSampleDataFloat32) pSamples).getSamples(), pnRemaining);
  }

  @Override
  protected final int doDecode(final AudioSampleData pSamples) throws IOException {
    return this.doDecode(((AudioSampleDataFloat32) pSamples).getSamples());
  }

  /**
   * Receives the count the base class passes as pnRemaining. Block decoders must override it.
   */
  protected void doDecode(final AudioSampleBuffer pAudioData, final float[] pSampleBuffer, final int pnAudioDataBytesAvailable) throws IOException {
    throw new UnsupportedOperationException(this.getClass().toString() + " must implement block decoding method");
  }

  /**
   * Stream decoders must override it. The return value becomes the valid sample count.
   */
  protected int doDecode(final float[] pSampleBuffer) throws IOException {
    throw new UnsupportedOperationException(this.getClass().toString() + " must implement stream decoding method");
  }
}
