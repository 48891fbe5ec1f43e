package net.brirodor.util;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Color texts: "#rrggbb", "#aarrggbb" for translucent colors, or the names of the java.awt.Color
 * constants ("red", "lightGray", ...; parsed ignoring case).
 */
public final class ColorTool
{
   /**
    * Insertion order is the search order of both lookups; the first matching entry wins.
    */
   private static final Map<String, Color> NAMED_COLORS = new LinkedHashMap<>();

   static
   {
      NAMED_COLORS.put("black", Color.black);
      NAMED_COLORS.put("blue", Color.blue);
      NAMED_COLORS.put("cyan", Color.cyan);
      NAMED_COLORS.put("darkGray", Color.darkGray);
      NAMED_COLORS.put("gray", Color.gray);
      NAMED_COLORS.put("green", Color.green);
      NAMED_COLORS.put("lightGray", Color.lightGray);
      NAMED_COLORS.put("magenta", Color.magenta);
      NAMED_COLORS.put("orange", Color.orange);
      NAMED_COLORS.put("pink", Color.pink);
      NAMED_COLORS.put("red", Color.red);
      NAMED_COLORS.put("white", Color.white);
      NAMED_COLORS.put("yellow", Color.yellow);
   }

   private ColorTool()
   {
   }

   /**
    * Parses a color name or "#rrggbb"/"#aarrggbb"; returns pDefault for null, blank or unreadable text.
    */
   public static Color parseColor(String pText, Color pDefault)
   {
      final String text = (pText == null) ? "" : pText.trim();
      for (final Map.Entry<String, Color> entry : NAMED_COLORS.entrySet())
      {
         // Names are tried before hex and ignore case, so "LIGHTGRAY" gives Color.lightGray.
         if (entry.getKey().equalsIgnoreCase(text))
         {
            return entry.getValue();
         }
      }
      // 7 characters are "#rrggbb", 9 are "#aarrggbb".
      if (text.startsWith("#") && (text.length() == 7 || text.length() == 9))
      {
         try
         {
            // Parsed as long because 8 hex digits such as "ff0000ff" exceed int; the cast keeps
            // the low 32 bits, alpha in the top byte.
            final long value = Long.parseLong(text.substring(1), 16);
            // With true the alpha comes from the top byte ("#80ff0000" is red at alpha 128); with
            // false it is 255.
            return new Color((int) value, text.length() == 9);
         }
         catch (NumberFormatException e)
         {
            return pDefault;
         }
      }
      return pDefault;
   }

   /**
    * Returns "#rrggbb", or "#aarrggbb" for a translucent color.
    */
   public static String encodeColor(Color pColor)
   {
      // getRGB holds alpha in the top byte, masked off for opaque colors: red gives "#ff0000", red
      // at alpha 128 gives "#80ff0000".
      return (pColor.getAlpha() == 255)
            ? String.format(Locale.ROOT, "#%06x", pColor.getRGB() & 0xFFFFFF)
            : String.format(Locale.ROOT, "#%08x", pColor.getRGB());
   }

   /**
    * Returns the name of the color if it is a named one, else "#rrggbb"; a translucent color gives
    * "#aarrggbb" if pWithAlpha, otherwise its alpha is dropped.
    */
   public static String encodeColorUsingNames(Color pColor, boolean pWithAlpha)
   {
      // Color(int) sets alpha 255, so dropping alpha makes the color opaque and able to match a
      // named color.
      final Color color = pWithAlpha ? pColor : new Color(pColor.getRGB() & 0xFFFFFF);
      for (final Map.Entry<String, Color> entry : NAMED_COLORS.entrySet())
      {
         // Color.equals compares the whole ARGB value, so a translucent color kept with pWithAlpha
         // matches no name.
         if (entry.getValue().equals(color))
         {
            return entry.getKey();
         }
      }
      return encodeColor(color);
   }

   /**
    * Returns the name of the color if it is a named one, else its "#rrggbb"/"#aarrggbb" text.
    */
   public static String formatColorUsingNames(Color pColor)
   {
      return encodeColorUsingNames(pColor, true);
   }

   /**
    * Returns the color pFraction of the way from pFrom (0) to pTo (1), all four channels mixed.
    */
   public static Color intermediate(Color pFrom, Color pTo, float pFraction)
   {
      return new Color(mix(pFrom.getRed(), pTo.getRed(), pFraction), mix(pFrom.getGreen(), pTo.getGreen(), pFraction),
            mix(pFrom.getBlue(), pTo.getBlue(), pFraction), mix(pFrom.getAlpha(), pTo.getAlpha(), pFraction));
   }

   private static int mix(int pFrom, int pTo, float pFraction)
   {
      // Rounded linear mix: 0 to 255 at 0.5 gives 128 (127.5 rounded up). pFraction must stay
      // within 0..1, or a channel can leave 0..255 and Color throws.
      return Math.round(pFrom + (pTo - pFrom) * pFraction);
   }

   /**
    * Returns the Euclidean distance of the two colors in RGB space (alpha ignored).
    */
   public static double calculateRGBDistance(Color pColor1, Color pColor2)
   {
      final int red = pColor1.getRed() - pColor2.getRed();
      final int green = pColor1.getGreen() - pColor2.getGreen();
      final int blue = pColor1.getBlue() - pColor2.getBlue();
      // The cast makes the sum double; black to white, the largest distance, is about 441.7.
      return Math.sqrt((double) red * red + green * green + blue * blue);
   }
}
