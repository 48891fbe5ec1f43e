package net.brirodor.util;

import java.util.Arrays;

/**
 * Hash codes that fit {@link EqualTool}: null-safe, arrays by content.
 */
public final class HashTool
{
   private HashTool()
   {
   }

   /**
    * Combines two hash codes, order-dependent.
    */
   public static int combine(int pHash1, int pHash2)
   {
      // Order matters: combine(1, 2) = 33 but combine(2, 1) = 63.
      return 31 * pHash1 + pHash2;
   }

   /**
    * Combines the hash codes in their order.
    */
   public static int combine(int... pHashes)
   {
      // This starts from 1, so two values a and b give 31 * (31 + a) + b. That differs from the
      // two-argument combine, which Java picks for exactly two arguments.
      return Arrays.hashCode(pHashes);
   }

   /**
    * Returns the hash code of pValue, 0 for null; an array is hashed by its content.
    */
   public static int compute(Object pValue)
   {
      if (pValue == null)
      {
         return 0;
      }
      // Wrapping the value lets deepHashCode handle primitive arrays as well. The result is 31 +
      // content hash, so an int[] hashes 31 higher here than through compute(int[]).
      return pValue.getClass().isArray() ? Arrays.deepHashCode(new Object[] { pValue }) : pValue.hashCode();
   }

   /**
    * Returns the hash code of the array's content, its elements hashed deeply.
    */
   public static int compute(Object[] pValues)
   {
      return Arrays.deepHashCode(pValues);
   }

   /**
    * Returns the hash code of a boolean.
    */
   public static int compute(boolean pValue)
   {
      return Boolean.hashCode(pValue);
   }

   /**
    * Returns the hash code of a byte.
    */
   public static int compute(byte pValue)
   {
      return Byte.hashCode(pValue);
   }

   /**
    * Returns the hash code of a char.
    */
   public static int compute(char pValue)
   {
      return Character.hashCode(pValue);
   }

   /**
    * Returns the hash code of a short.
    */
   public static int compute(short pValue)
   {
      return Short.hashCode(pValue);
   }

   /**
    * Returns the hash code of an int.
    */
   public static int compute(int pValue)
   {
      return Integer.hashCode(pValue);
   }

   /**
    * Returns the hash code of a long.
    */
   public static int compute(long pValue)
   {
      return Long.hashCode(pValue);
   }

   /**
    * Returns the hash code of a float.
    */
   public static int compute(float pValue)
   {
      return Float.hashCode(pValue);
   }

   /**
    * Returns the hash code of a double.
    */
   public static int compute(double pValue)
   {
      return Double.hashCode(pValue);
   }

   /**
    * Returns the hash code of the array's content, 0 for null.
    */
   public static int compute(int[] pValues)
   {
      return Arrays.hashCode(pValues);
   }

   /**
    * Returns the hash code of the array's content, 0 for null.
    */
   public static int compute(byte[] pValues)
   {
      return Arrays.hashCode(pValues);
   }

   /**
    * Returns the hash code of pLength bytes of pBuffer from pOffset, as {@link #compute(byte[])} would for them.
    */
   public static int compute(byte[] pBuffer, int pOffset, int pLength)
   {
      int result = 1;
      for (int i = pOffset; i < pOffset + pLength; i++)
      {
         // Bytes are sign-extended just as Arrays.hashCode does it, and overflow wraps around.
         // Example: {1, 2} gives 31 * (31 + 1) + 2 = 994. A length of 0 gives 1.
         result = 31 * result + pBuffer[i];
      }
      return result;
   }
}
