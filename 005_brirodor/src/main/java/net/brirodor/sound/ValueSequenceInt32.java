/*
 * Wraps a caller's int array, stored without copying, as a value sequence; each getNextValue reads
 * the index consumeOneValue returns.
 */
package net.brirodor.sound;

import net.brirodor.util.ArgumentTool;

public final class ValueSequenceInt32 extends ValueSequence
{
   private final int[] values;

   public ValueSequenceInt32(int[] pValues)
   {
      super(ArgumentTool.nonNullArgument(pValues, "pValues").length);

      values = pValues;
   }

   public final int getNextValue()
   {
      return values[consumeOneValue()];
   }

}
