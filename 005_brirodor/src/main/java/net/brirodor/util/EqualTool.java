package net.brirodor.util;

import java.util.Arrays;
import java.util.Objects;

/**
 * Null-safe equality; arrays are compared by content.
 */
public final class EqualTool
{
   private EqualTool()
   {
   }

   /**
    * Tells whether both are null or equal; arrays are compared deeply by content.
    */
   public static boolean equals(Object pValue1, Object pValue2)
   {
      // Arrays of any type, including primitive arrays and nested arrays, are compared by content
      // rather than by identity.
      return Objects.deepEquals(pValue1, pValue2);
   }

   /**
    * Tells whether both arrays are null or hold equal elements, compared deeply.
    */
   public static boolean equals(Object[] pValues1, Object[] pValues2)
   {
      // Elements that are themselves arrays are compared by content too, at any depth.
      return Arrays.deepEquals(pValues1, pValues2);
   }

   /**
    * Tells whether both booleans are the same.
    */
   public static boolean equals(boolean pValue1, boolean pValue2)
   {
      return pValue1 == pValue2;
   }

   /**
    * Tells whether both chars are the same.
    */
   public static boolean equals(char pValue1, char pValue2)
   {
      return pValue1 == pValue2;
   }

   /**
    * Tells whether both ints are the same.
    */
   public static boolean equals(int pValue1, int pValue2)
   {
      return pValue1 == pValue2;
   }

   /**
    * Tells whether both longs are the same.
    */
   public static boolean equals(long pValue1, long pValue2)
   {
      return pValue1 == pValue2;
   }

   /**
    * Tells whether both doubles are the same as {@link Double#equals(Object)} sees it (NaN equals NaN).
    */
   public static boolean equals(double pValue1, double pValue2)
   {
      // Unlike ==, this treats NaN as equal to NaN, and 0.0 as different from -0.0.
      return Double.compare(pValue1, pValue2) == 0;
   }

   /**
    * Tells whether both arrays are null or hold the same values.
    */
   public static boolean equals(int[] pValues1, int[] pValues2)
   {
      return Arrays.equals(pValues1, pValues2);
   }

   /**
    * Tells whether both arrays are null or hold the same values.
    */
   public static boolean equals(byte[] pValues1, byte[] pValues2)
   {
      return Arrays.equals(pValues1, pValues2);
   }

   /**
    * Tells whether the two byte ranges have the same length and the same values.
    */
   public static boolean equals(byte[] pBuffer1, int pOffset1, int pLength1, byte[] pBuffer2, int pOffset2, int pLength2)
   {
      // The end indexes are exclusive: offset 2 with length 3 compares indexes 2 to 4. A range
      // outside its array throws, and so does a null buffer.
      return Arrays.equals(pBuffer1, pOffset1, pOffset1 + pLength1, pBuffer2, pOffset2, pOffset2 + pLength2);
   }
}
