package net.brirodor.util;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Writes little-endian (Intel byte order) numbers to a {@link DataOutput}.
 */
public class LittleEndianDataOutput
{
   private final DataOutput mOutput;

   /**
    * Creates the writer on pOutput.
    */
   public LittleEndianDataOutput(DataOutput pOutput)
   {
      mOutput = pOutput;
   }

   /**
    * Returns the underlying output, for writing raw bytes.
    */
   public DataOutput getOutput()
   {
      return mOutput;
   }

   /**
    * Writes a 16-bit value.
    */
   public void writeLEShort(short pValue) throws IOException
   {
      // writeShort writes only the low 16 bits, so the sign extension of the reversed short does
      // not matter.
      mOutput.writeShort(Short.reverseBytes(pValue));
   }

   /**
    * Writes a 32-bit value.
    */
   public void writeLEInt(int pValue) throws IOException
   {
      mOutput.writeInt(Integer.reverseBytes(pValue));
   }

   /**
    * Writes a 32-bit IEEE 754 float.
    */
   public void writeLEFloat(float pValue) throws IOException
   {
      // floatToIntBits turns every NaN into one bit pattern, so NaN payloads are not kept.
      writeLEInt(Float.floatToIntBits(pValue));
   }

   /**
    * Writes a 64-bit IEEE 754 double.
    */
   public void writeLEDouble(double pValue) throws IOException
   {
      // The raw bits are reversed, not the numeric value.
      mOutput.writeLong(Long.reverseBytes(Double.doubleToLongBits(pValue)));
   }
}
