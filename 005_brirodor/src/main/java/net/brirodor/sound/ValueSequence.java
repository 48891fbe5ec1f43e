/*
 * Tracks a read position over a fixed count of values; subclasses read their own array at the
 * index returned by consumeOneValue, hasMoreValues compares the position with the count, and the
 * rewind methods move the position back.
 */
package net.brirodor.sound;

import static net.brirodor.util.ArgumentTool.nonNegativeValue;

/**
 * <p>
 * Abstract sequence of values with predetermined number of available items.
 * </p>
 */
public abstract class ValueSequence {

  private final int valueCount;
  private int position;

  protected ValueSequence(final int pnAvailableValueCount) {
    this.valueCount = nonNegativeValue(pnAvailableValueCount, "pnAvailableValueCount");
  }

  public final boolean hasMoreValues() {
    return this.position < this.valueCount;
  }

  /**
   * Returns the index to read, then advances, so the first call yields 0.
   */
  protected final int consumeOneValue() {
    final int current = this.position;

    ++this.position;
    return current;
  }

  public final void rewindTo(final int pnPosition) {
    this.position = pnPosition;
  }

  public final void rewindToStart() {
    this.position = 0;
  }
}
