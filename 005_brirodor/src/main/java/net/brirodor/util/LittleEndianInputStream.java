package net.brirodor.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Data input stream that can also read little-endian (Intel byte order) numbers.
 * It reads no more bytes than asked for, so the underlying stream can be read on afterwards.
 */
public class LittleEndianInputStream extends DataInputStream
{
   /**
    * Creates the stream on pInput.
    */
   public LittleEndianInputStream(InputStream pInput)
   {
      super(pInput);
   }

   /**
    * Reads a 16-bit signed little-endian value.
    */
   public final short readLEShort() throws IOException
   {
      // readShort reads two bytes big-endian, so reversing them gives the little-endian value. A
      // stream that ends inside the value throws EOFException.
      return Short.reverseBytes(readShort());
   }

   /**
    * Reads a 32-bit signed little-endian value.
    */
   public final int readLEInt() throws IOException
   {
      return Integer.reverseBytes(readInt());
   }

   /**
    * Reads a 32-bit little-endian IEEE 754 float.
    */
   public final float readLEFloat() throws IOException
   {
      return Float.intBitsToFloat(readLEInt());
   }
}
