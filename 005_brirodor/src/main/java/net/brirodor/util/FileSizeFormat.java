package net.brirodor.util;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Byte counts as text: plain with digit groups ("4,096") or nice with a binary unit
 * ("1.5 MB (1,572,864 bytes)").
 */
public final class FileSizeFormat
{
   private static final String[] UNITS = { "KB", "MB", "GB", "TB", "PB", "EB" };

   private FileSizeFormat()
   {
   }

   /**
    * Formats pBytes nicely, with the default locale's group separator.
    */
   public static String format(long pBytes)
   {
      return formatNice(pBytes, DecimalFormatSymbols.getInstance().getGroupingSeparator());
   }

   /**
    * Returns "n bytes" below 1024, else the size in the largest fitting binary unit with one decimal,
    * followed by the exact count: "1.5 MB (1,572,864 bytes)". pGroupChar groups the digits (0: none);
    * the decimal mark is ',' if pGroupChar is '.', else '.'.
    */
   public static String formatNice(long pBytes, char pGroupChar)
   {
      final String plain = formatPlain(pBytes, pGroupChar) + " bytes";
      // Math.abs lets negative counts below 1024 in size also stay without a unit.
      if (Math.abs(pBytes) < 1024)
      {
         return plain;
      }
      double value = pBytes;
      // Starts at -1 because the loop below runs at least once here, so unit ends at 0 or higher.
      int unit = -1;
      // Example: 1,572,864 / 1024 = 1536, then / 1024 = 1.5, so unit is 1 ("MB"). The cap keeps
      // the index inside UNITS.
      while (Math.abs(value) >= 1024 && unit < UNITS.length - 1)
      {
         value /= 1024;
         unit++;
      }
      // Locale.ROOT fixes '.' as the decimal mark before it is swapped, whatever the default
      // locale.
      String scaled = String.format(Locale.ROOT, "%.1f", value);
      if (pGroupChar == '.')
      {
         scaled = scaled.replace('.', ',');
      }
      return scaled + " " + UNITS[unit] + " (" + plain + ")";
   }

   /**
    * Returns the digits of pValue in groups of three separated by pGroupChar (0: no separator).
    */
   public static String formatPlain(long pValue, char pGroupChar)
   {
      final String digits = Long.toString(pValue);
      if (pGroupChar == 0)
      {
         return digits;
      }
      final int start = (pValue < 0) ? 1 : 0;
      final StringBuilder sb = new StringBuilder(digits);
      // The condition pos > start keeps a separator off the front and away from the minus sign.
      // Example: "-123456" gets one insert at 4, giving "-123,456".
      for (int pos = digits.length() - 3; pos > start; pos -= 3)
      {
         sb.insert(pos, pGroupChar);
      }
      return sb.toString();
   }
}
