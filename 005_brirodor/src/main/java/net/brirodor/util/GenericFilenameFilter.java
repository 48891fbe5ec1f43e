package net.brirodor.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Accepts file names that match a wildcard pattern ('*' any characters, '?' one character) or a
 * {@link RegularExpression}.
 */
public class GenericFilenameFilter implements FilenameFilter
{
   private final Pattern wildcard;
   private final RegularExpression regEx;
   private final boolean matchPath;

   /**
    * Accepts names matching pWildcardPattern as a whole; a null pattern accepts nothing.
    */
   public GenericFilenameFilter(String pWildcardPattern)
   {
      wildcard = (pWildcardPattern == null) ? null : Pattern.compile(toRegEx(pWildcardPattern));
      regEx = null;
      matchPath = false;
   }

   /**
    * Accepts names that pRegEx matches as a whole; with pMatchPath the whole path (directory and name) is matched instead.
    */
   public GenericFilenameFilter(RegularExpression pRegEx, boolean pMatchPath)
   {
      wildcard = null;
      // The group keeps an alternation in pRegEx anchored as a whole: "^(?:a|b)$" rather than
      // "^a|b$".
      regEx = new RegularExpression("^(?:" + pRegEx + ")$");
      matchPath = pMatchPath;
   }

   @Override
   public boolean accept(File pDir, String pName)
   {
      if (regEx != null)
      {
         // The path joins pDir and pName with the platform separator, and the expression has to
         // match that separator.
         return regEx.isMatch(matchPath ? new File(pDir, pName).getPath() : pName);
      }
      // A filter built with a null wildcard pattern rejects every name.
      return (wildcard != null) && wildcard.matcher(pName).matches();
   }

   private static String toRegEx(String pWildcardPattern)
   {
      final StringBuilder regEx = new StringBuilder();
      for (char c : pWildcardPattern.toCharArray())
      {
         if (c == '*')
         {
            // '*' also matches nothing, so "*.txt" accepts ".txt".
            regEx.append(".*");
         }
         else if (c == '?')
         {
            regEx.append('.');
         }
         else
         {
            // Each literal character is quoted, so characters such as '.', '+' and '(' in the
            // pattern match only themselves.
            regEx.append(Pattern.quote(String.valueOf(c)));
         }
      }
      return regEx.toString();
   }
}
