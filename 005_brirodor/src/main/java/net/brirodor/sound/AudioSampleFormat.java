package net.brirodor.sound;

/**
 * <p>
 * Specification for format of audio sample data.
 * </p>
 */
public interface AudioSampleFormat {

  /**
   * Constant defining that no value was specified.
   * This value may be used for describing partly defined formats.
   */
  static final int UNDEFINED = 0;

  /**
   * <p>
   * Obtains optional format description.
   * </p>
   *
   * <p>
   * This description may be used to attach application specific format identification.
   * Can be {@code null} if no format description was specified.
   * </p>
   *
   * @return optional format description,
   *         can be {@code null} if no description was set
   */
  public String getDescription();

  /**
   * <p>
   * Obtains number of channels (monaural, stereo, etc).
   * </p>
   *
   * @return number of channels,
   *         can be {@link #UNDEFINED} if format is not fully defined
   */
  public int getChannelCount();

  /**
   * <p>
   * Obtains the kind of audio samples.
   * </p>
   *
   * @return kind of audio samples,
   *         can be {@link AudioSampleKind#UNDEFINED} if format is not fully defined
   */
  public AudioSampleKind getSampleKind();

  /**
   * <p>
   * Obtains sampling rate in Hertz (cycles per second).
   * </p>
   *
   * @return nominal sampling rate in Herz,
   *         can be {@link #UNDEFINED} if format is not fully defined
   */
  public int getSampleRateHz();

  /**
   * <p>
   * Obtains number of bits per sample.
   * </p>
   *
   * @return number of bits per sample,
   *         can be {@link #UNDEFINED} if format is not fully defined
   */
  public int getSampleBits();

  /**
   * <p>
   * Performs generic check if this format is sufficiently or even entirely defined
   * (i.e. it should be able to process data with the corresponding decoder).
   * </p>
   *
   * @return flag indicating whether format is sufficiently defined
   */
  public boolean isWellDefined();

  /**
   * <p>
   * Performs check if this format is well defined with PCM encoded samples.
   * </p>
   *
   * @return flag indicating whether format is well defined for PCM samples
   */
  public boolean isWellDefinedPCM();

  /**
   * <p>
   * Performs check if this format is well defined with MP3 encoded samples.
   * </p>
   *
   * @return flag indicating whether format is well defined for MP3 samples
   */
  public boolean isWellDefinedMP3();

  /**
   * <p>
   * Obtains size of one slot with one sample for all channels.
   * </p>
   *
   * <p>
   * The result of this method may differ from (channelCount * sampleBits + 7) / 8
   * if the data format defines some kind of slot alignment (e.g. in order to improve addressing performance during decoding).
   * For example, S-24 format aligned to 4 bytes per sample slot will return 4 bytes per slot
   * (instead of 3 specified by the formal description).
   * </p>
   *
   * <p>
   * If no slot alignment is defined and the format does not define both number of channels and number of bits per sample,
   * then 0 is returned.
   * </p>
   *
   * @return number of bytes for one sample slot
   */
  public int getSampleSlotBytes();

  /**
   * Computes time span in seconds covered by the given number of samples of this format.
   *
   * @param pnSampleCount  number of samples
   *
   * @return time covered by the given number of samples (in seconds)
   */
  public double getDurationInSecondsOf(final int pnSampleCount);
}
