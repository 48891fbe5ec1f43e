package net.brirodor.sound;

import static net.brirodor.util.ArgumentTool.nonNullArgument;

/**
 * <p>
 * Value sequence based on float values.
 * </p>
 */
public final class ValueSequenceFloat32 extends ValueSequence {

  private final float[] values;

  public ValueSequenceFloat32(final float[] pValues) {
    super(nonNullArgument(pValues, "pValues").length);  // also checks for null pointer

    // The array is kept by reference, so later changes to pValues are visible through the
    // sequence.
    this.values = pValues;
  }

  public final float getNextValue() {
    // Reading past the end throws ArrayIndexOutOfBoundsException.
    return this.values[this.consumeOneValue()];
  }
}
