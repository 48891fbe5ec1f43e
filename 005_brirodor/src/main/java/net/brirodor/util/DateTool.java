package net.brirodor.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats and parses dates with SimpleDateFormat patterns. The default time zone is used, except for
 * patterns with the quoted literal 'Z' (as in "yyyy-MM-dd'T'HH:mm:ss'Z'"), whose times are in UTC.
 */
public final class DateTool
{
   /**
    * Only the quoted literal switches to UTC; the unquoted pattern letter Z reads the zone from
    * the text instead.
    */
   private static final String UTC_MARKER = "'Z'";

   private DateTool()
   {
   }

   /**
    * Formats pDate with pPattern.
    */
   public static String format(String pPattern, Date pDate)
   {
      return createFormat(pPattern).format(pDate);
   }

   /**
    * Formats the time pMillis (epoch milliseconds) with pPattern.
    */
   public static String format(String pPattern, long pMillis)
   {
      return format(pPattern, new Date(pMillis));
   }

   /**
    * Parses the whole of pText with pPattern, strictly (no out-of-range fields, no text left over).
    *
    * @throws ParseException if pText does not fit pPattern
    */
   public static Date parse(String pPattern, String pText) throws ParseException
   {
      final ParsePosition position = new ParsePosition(0);
      final Date result = createFormat(pPattern).parse(pText, position);
      // This parse returns null instead of throwing, and stops early rather than failing on
      // leftover text, so the index check catches trailing characters: "12:30x" with "HH:mm" stops
      // at 5.
      if (result == null || position.getIndex() != pText.length())
      {
         // getErrorIndex is -1 if never set, hence Math.max keeps the offset at 0 or above.
         final int errorIndex = (result == null) ? position.getErrorIndex() : position.getIndex();
         throw new ParseException("'" + pText + "' does not match the date pattern '" + pPattern + "'", Math.max(errorIndex, 0));
      }
      return result;
   }

   /**
    * Parses pText with the first of pPatterns that fits it, trying them in order.
    *
    * @throws ParseException if no pattern fits pText
    */
   public static Date parseLax(String pText, String[] pPatterns) throws ParseException
   {
      for (final String pattern : pPatterns)
      {
         try
         {
            return parse(pattern, pText);
         }
         catch (ParseException e)
         {
            // try the next pattern
         }
      }
      // Each pattern's own error is dropped; offset 0 marks no particular position.
      throw new ParseException("'" + pText + "' matches none of the date patterns", 0);
   }

   private static SimpleDateFormat createFormat(String pPattern)
   {
      // A new format per call, since SimpleDateFormat is not thread-safe.
      final SimpleDateFormat format = new SimpleDateFormat(pPattern);
      // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
      // over.
      format.setLenient(false);
      if (pPattern.contains(UTC_MARKER))
      {
         format.setTimeZone(TimeZone.getTimeZone("UTC"));
      }
      return format;
   }
}
