package net.brirodor.sound;

import static net.brirodor.util.ArgumentTool.nonNullArgument;

/**
 * <p>
 * Value sequence based on double values.
 * </p>
 */
public final class ValueSequenceFloat64 extends ValueSequence {

  private final double[] values;

  public ValueSequenceFloat64(final double[] pValues) {
    super(nonNullArgument(pValues, "pValues").length);  // also checks for null pointer

    // The array is kept by reference, so later changes to pValues are visible through the
    // sequence.
    this.values = pValues;
  }

  public final double getNextValue() {
    // Reading past the end throws ArrayIndexOutOfBoundsException.
    return this.values[this.consumeOneValue()];
  }
}
