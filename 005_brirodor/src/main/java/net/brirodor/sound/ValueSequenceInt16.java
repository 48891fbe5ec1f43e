package net.brirodor.sound;

import static net.brirodor.util.ArgumentTool.nonNullArgument;

/**
 * <p>
 * Value sequence based on short values.
 * </p>
 */
public final class ValueSequenceInt16 extends ValueSequence {

  private final short[] values;

  public ValueSequenceInt16(final short[] pValues) {
    super(nonNullArgument(pValues, "pValues").length);  // also checks for null pointer

    // The array is kept by reference, so later changes to pValues are visible through the
    // sequence.
    this.values = pValues;
  }

  public final short getNextValue() {
    // Reading past the end throws ArrayIndexOutOfBoundsException.
    return this.values[this.consumeOneValue()];
  }
}
