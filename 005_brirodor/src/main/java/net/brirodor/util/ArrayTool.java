package net.brirodor.util;

/**
 * Array helpers.
 */
public final class ArrayTool
{
   private ArrayTool()
   {
   }

   /**
    * Returns the first position of pValue in pArray at or after pFrom, or -1.
    */
   public static int indexOf(byte[] pArray, byte pValue, int pFrom)
   {
      // A negative pFrom starts at 0; a pFrom at or past the end finds nothing and gives -1.
      for (int i = Math.max(pFrom, 0); i < pArray.length; i++)
      {
         if (pArray[i] == pValue)
         {
            return i;
         }
      }
      return -1;
   }

   /**
    * Reverses the order of the elements of pArray.
    */
   public static <T> void reverseElementOrderInPlace(T[] pArray)
   {
      // i and j meet in the middle, so an odd length leaves the middle element in place; lengths 0
      // and 1 do nothing.
      for (int i = 0, j = pArray.length - 1; i < j; i++, j--)
      {
         final T swap = pArray[i];
         pArray[i] = pArray[j];
         pArray[j] = swap;
      }
   }
}
