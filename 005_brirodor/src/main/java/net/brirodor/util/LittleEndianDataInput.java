package net.brirodor.util;

import java.io.DataInput;
import java.io.IOException;

/**
 * Reads little-endian (Intel byte order) numbers from a {@link DataInput}.
 */
public class LittleEndianDataInput
{
   private final DataInput mInput;

   /**
    * Creates the reader on pInput.
    */
   public LittleEndianDataInput(DataInput pInput)
   {
      mInput = pInput;
   }

   /**
    * Reads a 16-bit signed value.
    */
   public short readLEShort() throws IOException
   {
      return Short.reverseBytes(mInput.readShort());
   }

   /**
    * Reads a 24-bit signed value (3 bytes), sign-extended to int.
    */
   public int readLEInt24() throws IOException
   {
      // The first byte is the least significant one.
      final int b0 = mInput.readUnsignedByte();
      final int b1 = mInput.readUnsignedByte();
      // Only the top byte is read signed, so the shift sign-extends. FF FF FF gives -1, and 00 00
      // 80 gives -8388608.
      final int b2 = mInput.readByte();
      return (b2 << 16) | (b1 << 8) | b0;
   }

   /**
    * Reads a 32-bit signed value.
    */
   public int readLEInt() throws IOException
   {
      return Integer.reverseBytes(mInput.readInt());
   }

   /**
    * Reads a 32-bit IEEE 754 float.
    */
   public float readLEFloat() throws IOException
   {
      return Float.intBitsToFloat(readLEInt());
   }

   /**
    * Reads a 64-bit IEEE 754 double.
    */
   public double readLEDouble() throws IOException
   {
      // The raw bits are reversed before they are turned into a double, never the double value
      // itself.
      return Double.longBitsToDouble(Long.reverseBytes(mInput.readLong()));
   }
}
