package net.brirodor.util;

/**
 * Bit flag tests.
 */
public final class FlagTool
{
   private FlagTool()
   {
   }

   /**
    * Tells whether pFlags has any of the bits of pMask set.
    */
   public static boolean isSet(int pFlags, int pMask)
   {
      // True if any bit of the mask is set, not only when all are. A mask of 0 always gives false.
      return (pFlags & pMask) != 0;
   }
}
