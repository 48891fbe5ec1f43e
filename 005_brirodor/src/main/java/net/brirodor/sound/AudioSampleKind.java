package net.brirodor.sound;

/**
 * <p>
 * Enumeration of kinds of sound samples.
 * </p>
 *
 * <p>
 * Note that the values {@link #PCM_SIGNED PCM_SIGNED},
 * {@link #PCM_UNSIGNED PCM_UNSIGNED}, and {@link #PCM_FLOAT PCM_FLOAT}
 * only represent raw PCM data.
 * The consuming side must know the details like number of bits per sample,
 * or whether samples are presented as integer or floating point numbers.
 * The {@link ValueSequence} instances are used for accessing the values within such a raw stream of data.
 * </p>
 *
 * @see ValueSequence
 * @see ValueSequenceInt16
 * @see ValueSequenceFloat32
 * @see ValueSequenceFloat64
 */
public enum AudioSampleKind {

  /**
   * UNDEFINED is the initial kind of an empty AudioSampleFormatImpl. Only the three PCM kinds and
   * MP3 can make a format well defined there.
   */
  UNDEFINED,
  ALAW,
  PCM_SIGNED,
  PCM_UNSIGNED,
  PCM_FLOAT,
  ULAW,
  ADPCM,
  GSM,
  MPEG,
  MP3,

  // unsupported formats
  UNSUPPORTED;

  private static final long serialVersionUID = 3325893307956375131L;
}
