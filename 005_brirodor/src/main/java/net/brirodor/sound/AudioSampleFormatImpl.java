/*
 * Holds a mutable audio format whose numeric fields use 0 as the undefined marker. Setters reject
 * negative numbers and a null kind, and the value constructor runs the no-argument defaults before
 * passing each argument through those setters. The well-defined checks read those markers to
 * decide whether a format can be processed, and getSampleSlotBytes derives a byte width unless an
 * explicit slot size was set. copyFrom backs the copy constructor, duplicate and assign, so
 * copying, equality and hashing all cover the same six fields.
 */
package net.brirodor.sound;

import static net.brirodor.util.ArgumentTool.nonNegativeValue;
import static net.brirodor.util.ArgumentTool.nonNullArgument;

import net.brirodor.util.Assignable;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * <p>
 * Mutable implementation of {@link AudioSampleFormat}.
 * </p>
 */
public final class AudioSampleFormatImpl implements AudioSampleFormat, Assignable<AudioSampleFormatImpl>, Duplicatable<AudioSampleFormatImpl> {

  /**
   * Null unless set; it still takes part in equals, hashCode and toString.
   */
  private String description;
  private int channelCount;
  private AudioSampleKind sampleKind;
  private int sampleRateHz;
  private int sampleBits;
  /**
   * 0 means no explicit alignment, in which case getSampleSlotBytes derives the size from channels
   * and bits.
   */
  private int sampleSlotBytes;

  /**
   * <p>
   * Constructs a new, yet undefined instance solely for subsequent assignment.
   * </p>
   */
  public AudioSampleFormatImpl() {
    this.channelCount = UNDEFINED;
    this.sampleKind = AudioSampleKind.UNDEFINED;
    this.sampleRateHz = UNDEFINED;
    this.sampleBits = UNDEFINED;
    this.sampleSlotBytes = 0;  // aligned = unaligned by default
  }

  /**
   * <p>
   * Constructs a new instance with the given specification.
   * </p>
   *
   * @param pnChannelCount  number of channels (monaural, stereo, etc),
   *                        must not be negative
   * @param pSampleKind     kind of audio samples,
   *                        must not be {@link AudioSampleKind#UNDEFINED} in order to process samples
   * @param pnSampleRateHz  sampling rate (in Hertz aka cycles per second),
   *                        must not be negative
   * @param pnSampleBits    number of bits per sample,
   *                        may be 0 if undefined
   *
   * @throws IllegalArgumentException if pnChannelCount is negative or if pSampleKind is {@code null},
   *                                  or if pnSampleRateHz or pnSampleBits is negative
   */
  public AudioSampleFormatImpl(final int pnChannelCount, final AudioSampleKind pSampleKind, final int pnSampleRateHz, final int pnSampleBits) {
    // Defaults run first so the slot size, which no argument sets, starts at 0; the setters then
    // validate each argument, so a bad one throws before construction completes.
    this();  // full initialization

    // use setters for verification
    this.setChannelCount(pnChannelCount);
    this.setSampleKind(pSampleKind);
    this.setSampleRateHz(pnSampleRateHz);
    this.setSampleBits(pnSampleBits);
  }

  /**
   * Constructs a new instance as a copy of the given instance.
   *
   * @param pCopy  source to be copied
   *
   * @throws NullPointerException if pCopy is {@code null}
   */
  public AudioSampleFormatImpl(final AudioSampleFormatImpl pCopy) {
    this();  // full initialization
    // A null pCopy fails here with NullPointerException when copyFrom reads its fields.
    this.copyFrom(pCopy);
  }

  @Override
  public AudioSampleFormatImpl duplicate() {
    return DuplicateTool.checkDuplicated(this, new AudioSampleFormatImpl(this));
  }

  @Override
  public final String getDescription() {
    return this.description;
  }

  /**
   * Null is accepted and simply clears the description.
   */
  public final void setDescription(final String pDescription) {
    this.description = pDescription;
  }

  @Override
  public final int getChannelCount() {
    return this.channelCount;
  }

  public final void setChannelCount(final int pnChannelCount) {
    this.channelCount = nonNegativeValue(pnChannelCount, "pnChannelCount");
  }

  @Override
  public final AudioSampleKind getSampleKind() {
    return this.sampleKind;
  }

  public final void setSampleKind(final AudioSampleKind pSampleKind) {
    this.sampleKind = nonNullArgument(pSampleKind, "pSampleKind");
  }

  @Override
  public final int getSampleRateHz() {
    return this.sampleRateHz;
  }

  public final void setSampleRateHz(final int pnSampleRateHz) {
    this.sampleRateHz = nonNegativeValue(pnSampleRateHz, "pnSampleRateHz");
  }

  @Override
  public final int getSampleBits() {
    return this.sampleBits;
  }

  public final void setSampleBits(final int pnSampleBits) {
    this.sampleBits = nonNegativeValue(pnSampleBits, "pnSampleBits");
  }

  @Override
  public final boolean isWellDefined() {
    boolean bIsWellDefined = false;

    if (    (this.channelCount != UNDEFINED)
         && (this.sampleRateHz != UNDEFINED) ) {
      switch ( this.sampleKind ) {
        case PCM_SIGNED:
        case PCM_UNSIGNED:
        case PCM_FLOAT: {
          // PCM kinds also need a bit depth, MP3 does not, and every other kind, UNDEFINED
          // included, stays not well defined.
          bIsWellDefined = (this.sampleBits != UNDEFINED);
          break;
        }
        case MP3: {
          bIsWellDefined = true;
          break;
        }
        default: {
          bIsWellDefined = false;
        }
      }
    }

    return bIsWellDefined;
  }

  @Override
  public final boolean isWellDefinedPCM() {
    boolean bIsWellDefined = false;

    if (    (this.channelCount != UNDEFINED)
         && (this.sampleRateHz != UNDEFINED)
         && (this.sampleBits != UNDEFINED) ) {
      // Unlike isWellDefined, an MP3 format is rejected here even when channels and rate are set.
      switch ( this.sampleKind ) {
        case PCM_SIGNED:
        case PCM_UNSIGNED:
        case PCM_FLOAT: {
          bIsWellDefined = true;
          break;
        }
        default: {
          bIsWellDefined = false;
        }
      }
    }

    return bIsWellDefined;
  }

  @Override
  public final boolean isWellDefinedMP3() {
    boolean bIsWellDefined = false;

    if (    (this.channelCount != UNDEFINED)
         && (this.sampleRateHz != UNDEFINED) ) {
      switch ( this.sampleKind ) {
        case MP3: {
          bIsWellDefined = true;
          break;
        }
        default: {
          bIsWellDefined = false;
        }
      }
    }

    return bIsWellDefined;
  }

  @Override
  public final int getSampleSlotBytes() {
    // An explicit slot size wins even when channels or bits are still undefined.
    if (this.sampleSlotBytes != UNDEFINED) {
      return this.sampleSlotBytes;
    }

    // Rounds the bit total up to whole bytes: 2 channels of 16 bits give (32 + 7) / 8 = 4, and one
    // channel of 12 bits gives 19 / 8 = 2.
    if (    (this.channelCount != UNDEFINED)
         && (this.sampleBits   != UNDEFINED) ) {
      // unaligned
      return (this.channelCount * this.sampleBits + 7) / 8;
    }

    return UNDEFINED;
  }

  public final void setSampleSlotBytes(final int pnSampleSlotBytes) {
    // Passing 0 clears the alignment, so the size is derived from channels and bits again.
    this.sampleSlotBytes = nonNegativeValue(pnSampleSlotBytes, "pnSampleSlotBytes");
  }

  @Override
  public final double getDurationInSecondsOf(final int pnSampleCount) {
    // Casting to double avoids integer truncation, so 22050 samples at 44100 Hz give 0.5 s; with
    // an undefined rate of 0 the result is infinity, or NaN for a count of 0, rather than an
    // exception.
    return (double)pnSampleCount / (double)this.sampleRateHz;
  }

  /**
   * Copies every field of pSource into this instance; a null pSource throws NullPointerException
   * from getClass, and assigning an instance to itself changes nothing.
   */
  @Override
  public final void assign(final AudioSampleFormatImpl pSource) {
    // strictly confirm class match here (to avoid side-effects in dark)
    // detailed check should be done at the caller anyway
    if (this.getClass() != pSource.getClass()) {
      throw new ClassCastException("cannot assign " + pSource.getClass() + " to " + this.getClass());
    }

    if ( pSource != this ) {
      // type has been checked before
      this.doAssign(pSource);
    }
  }

  protected void doAssign(final Object pItem) {
    this.copyFrom((AudioSampleFormatImpl)pItem);
  }

  @Override
  public final boolean equals(final Object pItem) {
    boolean bIsSame = false;

    if (pItem == this) {
      bIsSame = true;
    }
    else if ( (pItem != null)
              && (this.getClass() == pItem.getClass()) ) {
      // Exact class match is required, so only another AudioSampleFormatImpl can be equal, and
      // then only when all six fields match.
      bIsSame = this.isEqual(pItem);
    }
    else {
      bIsSame = false;
    }

    return bIsSame;
  }

  protected boolean isEqual(final Object pItem) {
    final AudioSampleFormatImpl aOther = (AudioSampleFormatImpl)pItem;

    return    (EqualTool.equals(this.description, aOther.description))
           && (this.channelCount == aOther.channelCount)
           && (this.sampleKind == aOther.sampleKind)
           && (this.sampleRateHz == aOther.sampleRateHz)
           && (this.sampleBits == aOther.sampleBits)
           && (this.sampleSlotBytes == aOther.sampleSlotBytes)
           ;
  }

  @Override
  public final int hashCode() {
    // Mixes the class hash with a hash of the same six fields that isEqual compares, so equal
    // instances get equal hash codes.
    return HashTool.combine(this.getClass().hashCode(), this.computeHashCode());
  }

  protected int computeHashCode() {
    return HashTool.combine(new int[] {
                                HashTool.compute(this.description),
                                HashTool.compute(this.channelCount),
                                HashTool.compute(this.sampleKind),
                                HashTool.compute(this.sampleRateHz),
                                HashTool.compute(this.sampleBits),
                                HashTool.compute(this.sampleSlotBytes)
                              });
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();

    if (this.description != null) {
      sb.append("\"");
      sb.append(this.description);
      sb.append("\": ");
    }
    // Undefined numbers print as a question mark, so a fresh instance reads "?bit UNDEFINED @ ?Hz
    // with ? channels", while a stereo format reads "16bit PCM_SIGNED @ 44100Hz with 2 channels".
    sb.append(this.sampleBits == UNDEFINED ? "?" : this.sampleBits);
    sb.append("bit ");
    sb.append(this.sampleKind);
    sb.append(" @ ");
    sb.append(this.sampleRateHz == UNDEFINED ? "?": this.sampleRateHz);
    sb.append("Hz with ");
    sb.append(this.channelCount == UNDEFINED ? "?" : this.channelCount);
    sb.append(" channels");
    // The alignment suffix appears only when a slot size was set explicitly, not when it is
    // derived.
    if (this.sampleSlotBytes != UNDEFINED) {
      sb.append(", aligned to ");
      sb.append(this.sampleSlotBytes);
      sb.append(" bytes per sample slot");
    }

    return sb.toString();
  }

  /**
   * Writes the fields directly, bypassing the setters, because another instance only ever holds
   * values that passed those setters or the defaults.
   */
  private void copyFrom(final AudioSampleFormatImpl pCopy) {
    this.description = pCopy.description;
    this.channelCount = pCopy.channelCount;
    this.sampleKind = pCopy.sampleKind;
    this.sampleRateHz = pCopy.sampleRateHz;
    this.sampleBits = pCopy.sampleBits;
    this.sampleSlotBytes = pCopy.sampleSlotBytes;
  }
}
