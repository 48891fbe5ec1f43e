package net.brirodor.gui.action.text;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.brirodor.util.Base64Tool;
import net.brirodor.util.HexTool;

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
      return Base64Tool.wrap(Base64Tool.encodeString(pData), BASE64_LINE, "\n");
   }

   /**
    * Decodes Base64, ignoring whitespace; other characters outside the alphabet are an error.
    */
   static byte[] decodeBase64(CharSequence pText)
   {
      return Base64.getDecoder().decode(pText.toString().replaceAll("\\s+", ""));
   }

   /**
    * Upper-case hex in lines of 32 bytes, separated by "\n".
    */
   static String encodeHex(byte[] pData)
   {
      return Base64Tool.wrap(HexTool.encode(pData).toUpperCase(), 2 * HEX_LINE, "\n");
   }

   /**
    * Decodes hex digits (either case), ignoring whitespace.
    */
   static byte[] decodeHex(CharSequence pText)
   {
      return HexTool.decode(pText.toString());
   }
}
