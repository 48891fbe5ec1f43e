package net.brirodor.gui.action.text;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HexFormat;

/**
 * Conversions shared by the Base64 and hex edit actions. Text is taken as UTF-8; whitespace in
 * encoded input is ignored.
 */
final class TextCodec
{
   /** Characters per line of Base64 output. */
   private static final int BASE64_LINE = 64;

   /** Bytes per line of hex output. */
   private static final int HEX_LINE = 32;

   private TextCodec()
   {
   }

   /**
    * UTF-8 bytes of the text.
    */
   static byte[] bytesOf(CharSequence pText)
   {
      return pText.toString().getBytes(StandardCharsets.UTF_8);
   }

   /**
    * Text of UTF-8 bytes.
    */
   static String textOf(byte[] pData)
   {
      return new String(pData, StandardCharsets.UTF_8);
   }

   /**
    * Base64 in lines of 64 characters, separated by "\n".
    */
   static String encodeBase64(byte[] pData)
   {
      return Base64.getMimeEncoder(BASE64_LINE, new byte[] { '\n' }).encodeToString(pData);
   }

   /**
    * Decodes Base64, ignoring whitespace; other characters outside the alphabet are an error.
    */
   static byte[] decodeBase64(CharSequence pText)
   {
      return Base64.getDecoder().decode(stripWhitespace(pText));
   }

   /**
    * Upper-case hex in lines of 32 bytes, separated by "\n".
    */
   static String encodeHex(byte[] pData)
   {
      HexFormat lHex = HexFormat.of().withUpperCase();
      StringBuilder lOut = new StringBuilder(pData.length * 2 + pData.length / HEX_LINE);
      for (int i = 0; i < pData.length; i += HEX_LINE)
      {
         if (i > 0)
         {
            lOut.append('\n');
         }
         lOut.append(lHex.formatHex(pData, i, Math.min(pData.length, i + HEX_LINE)));
      }
      return lOut.toString();
   }

   /**
    * Decodes hex digits (either case), ignoring whitespace.
    */
   static byte[] decodeHex(CharSequence pText)
   {
      return HexFormat.of().parseHex(stripWhitespace(pText));
   }

   private static String stripWhitespace(CharSequence pText)
   {
      StringBuilder lOut = new StringBuilder(pText.length());
      for (int i = 0; i < pText.length(); i++)
      {
         char c = pText.charAt(i);
         if (!Character.isWhitespace(c))
         {
            lOut.append(c);
         }
      }
      return lOut.toString();
   }
}
