package net.brirodor.util;

import java.util.HexFormat;

/**
 * Hex text of bytes, two lower-case digits per byte.
 */
public final class HexTool
{
   private HexTool()
   {
   }

   /**
    * Returns the bytes as hex digits, two per byte, without separators.
    */
   public static String encode(byte[] pData)
   {
      // HexFormat.of() writes lower-case digits without any delimiter.
      return HexFormat.of().formatHex(pData);
   }

   /**
    * Decodes hex digits (either case) into bytes; white space, such as line breaks, is ignored.
    *
    * @throws IllegalArgumentException if the text holds other characters or an odd number of digits
    */
   public static byte[] decode(String pText)
   {
      // White space is removed first, because parseHex rejects every character that is not a hex
      // digit.
      return HexFormat.of().parseHex(pText.replaceAll("\\s+", ""));
   }
}
