package net.brirodor.sound;

import static net.brirodor.util.ArgumentTool.nonNegativeValue;
import static net.brirodor.util.ArgumentTool.nonNullArgument;
import static net.brirodor.util.ArgumentTool.valueInRange;

import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.HashTool;

/**
 * <p>
 * Descriptor for a range of sound samples.
 * </p>
 *
 * <p>
 * This class describes a (potentially empty) range of samples from start index (inclusive) to end index (exclusive).
 * A range cannot be expressed using negative values.
 * </p>
 */
public final class AudioSampleRange implements Duplicatable<AudioSampleRange> {

  private final int start;
  private final int end;

  public AudioSampleRange(final int pnStart, final int pnEnd) {
    this.start = nonNegativeValue(pnStart, "pnStart");
    // The end must lie between start and Integer.MAX_VALUE, so the length is never negative. Equal
    // bounds give an empty range.
    this.end = valueInRange(pnEnd, pnStart, Integer.MAX_VALUE, "pnEnd");
  }

  public AudioSampleRange(final AudioSampleRange pCopy) {
    // A null pCopy is rejected before any field is read.
    this.start = nonNullArgument(pCopy, "pCopy").start;
    this.end = pCopy.end;
  }

  @Override
  public AudioSampleRange duplicate() {
    return DuplicateTool.checkDuplicated(this, new AudioSampleRange(this));
  }

  public final int getStart() {
    return this.start;
  }

  public final int getEnd() {
    return this.end;
  }

  /**
   * <p>
   * Obtains the length of this sample range.
   * </p>
   *
   * @return length of this sample range
   */
  public final int getLength() {
    // [3, 7) has length 4.
    return this.end - this.start;
  }

  /**
   * <p>
   * Checks if this sample range is empty (covers no samples).
   * </p>
   *
   * @return {@code true} if this sample range is empty
   */
  public final boolean isEmpty() {
    return this.end == this.start;
  }

  /**
   * Requires the exact same class; both bounds must match.
   */
  @Override
  public final boolean equals(final Object pItem) {
    boolean bIsSame = false;

    if (pItem == this) {
      bIsSame = true;
    }
    else if (    (pItem != null)
              && (this.getClass() == pItem.getClass()) ) {
      bIsSame = this.isSameRange(pItem);
    }
    else {
      bIsSame = false;
    }

    return bIsSame;
  }

  private boolean isSameRange(final Object pItem) {
    final AudioSampleRange aOther = (AudioSampleRange)pItem;

    return (this.start == aOther.start) && (this.end == aOther.end);
  }

  @Override
  public final int hashCode() {
    // Uses both bounds, as equals does, so equal ranges hash alike.
    return HashTool.combine(this.getClass().hashCode(), this.computeHash());
  }

  private int computeHash() {
    return HashTool.combine(this.start, this.end);
  }

  @Override
  public String toString() {
    // Half-open notation: the start is included and the end is excluded.
    return "[" + this.start + ", " + this.end + ")";
  }
}
