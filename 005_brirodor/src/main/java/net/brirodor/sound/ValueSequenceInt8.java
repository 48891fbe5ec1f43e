/*
 * Wraps a caller's byte array, stored without copying, as a value sequence; each getNextValue
 * reads the index consumeOneValue returns.
 */
package net.brirodor.sound;

import net.brirodor.util.ArgumentTool;

public final class ValueSequenceInt8 extends ValueSequence
{
   private final byte[] values;

   public ValueSequenceInt8(byte[] pValues)
   {
      super(ArgumentTool.nonNullArgument(pValues, "pValues").length);

      values = pValues;
   }

   public final byte getNextValue()
   {
      return values[consumeOneValue()];
   }

}
