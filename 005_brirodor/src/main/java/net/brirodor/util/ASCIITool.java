package net.brirodor.util;

/**
 * Tests for ASCII letters and digits; other Unicode letters and digits do not count.
 */
public final class ASCIITool
{
   private ASCIITool()
   {
   }

   /**
    * Tells whether pText is not empty and holds only ASCII letters.
    */
   public static boolean isAlpha(String pText)
   {
      // An empty string gives false, and a null throws NullPointerException. Each UTF-16 unit is
      // tested, so surrogate pairs fail.
      return !pText.isEmpty() && pText.chars().allMatch(c -> isLetter((char) c));
   }

   /**
    * Tells whether pText is not empty and holds only ASCII letters and digits.
    */
   public static boolean isAlphaNumeric(String pText)
   {
      return !pText.isEmpty() && pText.chars().allMatch(c -> isLetter((char) c) || isDigit((char) c));
   }

   /**
    * Tells whether pText is not empty and holds only ASCII digits.
    */
   public static boolean isNumeric(String pText)
   {
      return !pText.isEmpty() && pText.chars().allMatch(c -> isDigit((char) c));
   }

   /**
    * Tells whether pChar is one of '0' to '9'.
    */
   public static boolean isDigit(char pChar)
   {
      return pChar >= '0' && pChar <= '9';
   }

   private static boolean isLetter(char pChar)
   {
      // Letters outside A-Z and a-z, such as accented ones, give false.
      return (pChar >= 'a' && pChar <= 'z') || (pChar >= 'A' && pChar <= 'Z');
   }
}
