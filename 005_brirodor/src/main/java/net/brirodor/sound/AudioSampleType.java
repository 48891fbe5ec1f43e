package net.brirodor.sound;

/**
 * <p>
 * Enumeration of supported sound sample types.
 * </p>
 *
 * <p>
 * The formats enumerated here solely expect PCM data.
 * They define the internal representation of the corresponding values within memory (according to their size).
 * </p>
 *
 * @see AudioSampleKind
 */
public enum AudioSampleType {

  INT_8(8),
  INT_16(16),
  INT_32(32),
  /**
   * Same size as INT_32; the two differ only in how the 32 bits are interpreted.
   */
  FLOAT_32(32),
  FLOAT_64(64);

  private static final long serialVersionUID = -2869525965084981198L;

  private final int mnBits;
  private final int mnBytes;

  AudioSampleType(final int pnBits) {
    this.mnBits = pnBits;
    // Exact, because every size is a multiple of 8: INT_8 gives 1 byte and FLOAT_64 gives 8.
    this.mnBytes = pnBits / 8;
  }

  public final int getSampleSizeInBits() {
    return this.mnBits;
  }

  public final int getSampleSizeInBytes() {
    return this.mnBytes;
  }
}
