package net.brirodor.net.http;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

// WARNING must be set explicitly to GMT for date formatting and parsing

/**
 * Wrapper for a thread safe DateFormat/GMT timezone instance
 * designed for HTTP specific content.
 */
public final class HttpDateFormat {

   /** Date format pattern used to parse HTTP date headers */
   private final static String PATTERN_RFC1123 = "EEE, dd MMM yyyy HH:mm:ss zzz";

   /** The locale to use */
   private static final Locale LOCALE = new Locale("en", "US");
   
   /** DateFormat with US locale and GMT timezone */
   private static final SimpleDateFormat FORMAT =
      new SimpleDateFormat(PATTERN_RFC1123, LOCALE);
   
   static {
      // initialize GMT timezone for GMT Date formatting and parsing
      FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
   }


   /**
    * Prevents this wrapper from being instantiated.
    */
   private HttpDateFormat() {
      // never called
   }


   /**
    * Synchronously formats date in HTTP format.
    * 
    * @param date the date to format
    * @return the formatted date
    */
   public static String format(Date date) {
      // SimpleDateFormat keeps mutable state between calls, so every use of the shared instance
      // locks it.
      synchronized (FORMAT) {
         return FORMAT.format(date);
      }
   }


   /**
    * Synchronously parses date in HTTP format.
    * 
    * @param date the date to parse
    * @return the parsed date
    * @throws ParseException if the text cannot be parsed
    */
   public static Date parse(String date)
      throws ParseException {
      synchronized (FORMAT) {
         // Same lock as format; a parse can never interleave with a format on another thread.
         return FORMAT.parse(date);
      }
   }
}
