package net.brirodor.util;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A compiled java.util.regex pattern.
 */
public class RegularExpression
{
   private final Pattern mPattern;

   /**
    * Compiles pPattern.
    *
    * @throws RegularExpressionException if the pattern is invalid
    */
   public RegularExpression(String pPattern)
   {
      try
      {
         mPattern = Pattern.compile(pPattern);
      }
      catch (PatternSyntaxException e)
      {
         // Rethrown unchecked with the pattern text in the message; the original exception stays
         // as the cause.
         throw new RegularExpressionException("invalid regular expression \"" + pPattern + "\": " + e.getDescription(), e);
      }
   }

   /**
    * Returns true if the pattern occurs in pText (use ^ and $ to match the whole text).
    */
   public boolean isMatch(String pText)
   {
      // find() looks for a match anywhere in the text: pattern "b" matches "abc".
      return mPattern.matcher(pText).find();
   }

   /**
    * Returns the pattern text.
    */
   @Override
   public String toString()
   {
      return mPattern.pattern();
   }
}
