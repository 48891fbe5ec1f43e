package net.brirodor.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * String helpers: hex numbers, literal replacing, splitting, trimming.
 */
public final class StringTool
{
   private StringTool()
   {
   }

   /**
    * Returns all 8 lower-case hex digits of pValue.
    */
   public static String toHexString(int pValue)
   {
      // Integer.toHexString gives the two's complement digits of a negative value, so -1 gives
      // "ffffffff".
      return toHexString(pValue, 8, false);
   }

   /**
    * Returns all 8 lower-case hex digits of pValue, after "0x" if pPrefix0x.
    */
   public static String toHexString(int pValue, boolean pPrefix0x)
   {
      return toHexString(pValue, 8, pPrefix0x);
   }

   /**
    * Returns the lower-case hex digits of pValue, padded with zeros to pMinDigits, after "0x" if pPrefix0x.
    */
   public static String toHexString(int pValue, int pMinDigits, boolean pPrefix0x)
   {
      final StringBuilder sb = new StringBuilder();
      toHexString(sb, pValue, pMinDigits, pPrefix0x);
      return sb.toString();
   }

   /**
    * Appends the lower-case hex digits of pValue to pTarget, padded with zeros to pMinDigits, after "0x" if pPrefix0x.
    */
   public static void toHexString(StringBuilder pTarget, int pValue, int pMinDigits, boolean pPrefix0x)
   {
      appendHex(pTarget, Integer.toHexString(pValue), pMinDigits, pPrefix0x);
   }

   /**
    * Returns the lower-case hex digits of pValue, without leading zeros.
    */
   public static String toHexString(long pValue)
   {
      return toHexString(pValue, 1, false);
   }

   /**
    * Returns the lower-case hex digits of pValue, padded with zeros to pMinDigits.
    */
   public static String toHexString(long pValue, int pMinDigits)
   {
      return toHexString(pValue, pMinDigits, false);
   }

   /**
    * Returns the lower-case hex digits of pValue, padded with zeros to pMinDigits, after "0x" if pPrefix0x.
    */
   public static String toHexString(long pValue, int pMinDigits, boolean pPrefix0x)
   {
      final StringBuilder sb = new StringBuilder();
      appendHex(sb, Long.toHexString(pValue), pMinDigits, pPrefix0x);
      return sb.toString();
   }

   private static void appendHex(StringBuilder pTarget, String pDigits, int pMinDigits, boolean pPrefix0x)
   {
      if (pPrefix0x)
      {
         pTarget.append("0x");
      }
      // Pads but never cuts: 0x1a with 4 digits gives "001a", and 0x12345 with 4 digits keeps all
      // five.
      for (int i = pDigits.length(); i < pMinDigits; i++)
      {
         pTarget.append('0');
      }
      pTarget.append(pDigits);
   }

   /**
    * Replaces every occurrence of the literal text pFrom in pText by pTo.
    */
   public static String replaceAll(String pText, String pFrom, String pTo)
   {
      // String.replace matches literally, unlike String.replaceAll, which reads pFrom as a regular
      // expression.
      return pText.replace(pFrom, pTo);
   }

   /**
    * Replaces every occurrence of the literal text pFrom in pText by pTo, in place.
    */
   public static void replaceAll(StringBuilder pText, String pFrom, String pTo)
   {
      int pos = pText.indexOf(pFrom);
      while (pos >= 0)
      {
         pText.replace(pos, pos + pFrom.length(), pTo);
         // Searching on after the inserted pTo keeps a pTo that contains pFrom from being replaced
         // again, e.g. "a" to "aa".
         pos = pText.indexOf(pFrom, pos + pTo.length());
      }
   }

   /**
    * Replaces the first occurrence of the literal text pFrom in pText by pTo.
    */
   public static String replaceOnce(String pText, String pFrom, String pTo)
   {
      final int pos = pText.indexOf(pFrom);
      return (pos < 0) ? pText : pText.substring(0, pos) + pTo + pText.substring(pos + pFrom.length());
   }

   /**
    * Returns the first position of pPart in pText, ignoring case if pIgnoreCase, or -1.
    */
   public static int indexOf(String pText, String pPart, boolean pIgnoreCase)
   {
      if (!pIgnoreCase)
      {
         return pText.indexOf(pPart);
      }
      // Stops when fewer than pPart.length() characters remain; an empty pPart matches at 0.
      for (int i = 0; i + pPart.length() <= pText.length(); i++)
      {
         if (pText.regionMatches(true, i, pPart, 0, pPart.length()))
         {
            return i;
         }
      }
      return -1;
   }

   /**
    * Splits pText at each pSeparator; empty parts are kept, so "a::b:" gives "a", "", "b", "".
    */
   public static String[] split(String pText, char pSeparator)
   {
      // Pattern.quote makes separators such as '.' or '|' literal, and limit -1 keeps the trailing
      // empty strings that String.split drops otherwise.
      return pText.split(Pattern.quote(String.valueOf(pSeparator)), -1);
   }

   /**
    * Splits pText at runs of the characters in pSeparators, except inside pQuote quotes. pEscape
    * (0 for none) makes the next character literal. Quotes and escapes are removed unless pKeepQuotes.
    * Empty parts come only from empty quotes.
    *
    * @throws IllegalArgumentException if a quote is not closed
    */
   public static String[] splitQuoted(String pText, char pQuote, char pEscape, boolean pKeepQuotes, String pSeparators)
   {
      final List<String> tokens = new ArrayList<>();
      final StringBuilder token = new StringBuilder();
      boolean inToken = false;
      boolean quoted = false;
      for (int i = 0; i < pText.length(); i++)
      {
         final char c = pText.charAt(i);
         // An escape as the last character counts as an ordinary character. Escapes are checked
         // before quotes, so an escaped quote is literal.
         if (pEscape != 0 && c == pEscape && i + 1 < pText.length())
         {
            if (pKeepQuotes)
            {
               token.append(c);
            }
            token.append(pText.charAt(++i));
            inToken = true;
         }
         else if (c == pQuote)
         {
            if (pKeepQuotes)
            {
               token.append(c);
            }
            quoted = !quoted;
            // Set so that an empty pair of quotes still yields an empty part.
            inToken = true;
         }
         else if (!quoted && pSeparators.indexOf(c) >= 0)
         {
            // A run of separators adds no empty part, since inToken is already false after the
            // first.
            if (inToken)
            {
               tokens.add(token.toString());
               token.setLength(0);
               inToken = false;
            }
         }
         else
         {
            token.append(c);
            inToken = true;
         }
      }
      if (quoted)
      {
         throw new IllegalArgumentException("unbalanced quote in: " + pText);
      }
      if (inToken)
      {
         tokens.add(token.toString());
      }
      return tokens.toArray(new String[0]);
   }

   /**
    * Removes trailing zeros after a decimal point but keeps one digit after it: "12.500" gives
    * "12.5", "12.000" gives "12.0"; text without a point is returned as is.
    */
   public static String trimTrailingZeros(String pNumber)
   {
      final int point = pNumber.indexOf('.');
      if (point < 0)
      {
         return pNumber;
      }
      int end = pNumber.length();
      // end > point + 2 keeps the point and one digit after it; "12." has no such digit and stays
      // as is.
      while (end > point + 2 && pNumber.charAt(end - 1) == '0')
      {
         end--;
      }
      return pNumber.substring(0, end);
   }

   /**
    * Removes the double quotes around pText, if it starts and ends with one.
    */
   public static String unquote(String pText)
   {
      // Needs length 2 at least, so a lone '"' is kept rather than counted as both quotes.
      if (pText.length() >= 2 && pText.charAt(0) == '"' && pText.charAt(pText.length() - 1) == '"')
      {
         return pText.substring(1, pText.length() - 1);
      }
      return pText;
   }
}
