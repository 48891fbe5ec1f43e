package net.brirodor.util;

import java.io.EOFException;
import java.io.OutputStream;

/**
 * Output stream that writes into a given byte array from its start; writing past its end fails.
 */
public class MemoryOutputStream extends OutputStream
{
   private final byte[] mTarget;
   /**
    * Starts at 0 and is never reset, so the array fills only once.
    */
   private int mnPosition;

   /**
    * Creates the stream writing into pTarget (not copied).
    */
   public MemoryOutputStream(byte[] pTarget)
   {
      mTarget = pTarget;
   }

   @Override
   public void write(int pByte) throws EOFException
   {
      if (mnPosition >= mTarget.length)
      {
         throw new EOFException("target array full: " + mTarget.length + " bytes");
      }
      // Only the low 8 bits of pByte are stored.
      mTarget[mnPosition++] = (byte) pByte;
   }

   @Override
   public void write(byte[] pBuffer, int pnOffset, int pnLength) throws EOFException
   {
      // Comparing against the remaining space avoids overflow in position + length. A write that
      // fails writes nothing.
      if (pnLength > mTarget.length - mnPosition)
      {
         throw new EOFException("target array full: " + mTarget.length + " bytes");
      }
      System.arraycopy(pBuffer, pnOffset, mTarget, mnPosition, pnLength);
      mnPosition += pnLength;
   }
}
