package net.brirodor.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base64 and PEM ("-----BEGIN type-----" ... "-----END type-----") helpers.
 */
public final class Base64Tool
{
   /**
    * A PEM block: its type and the text between its markers.
    */
   private static final Pattern PEM_BLOCK = Pattern.compile("-----BEGIN ([^-\\r\\n]+)-----(.*?)-----END \\1-----", Pattern.DOTALL);

   /**
    * Matches the begin marker alone, so the type is found even without a matching end marker.
    */
   private static final Pattern PEM_BEGIN = Pattern.compile("-----BEGIN ([^-\\r\\n]+)-----");

   private Base64Tool()
   {
   }

   /**
    * Returns pData in Base64, in one line.
    */
   public static String encodeString(byte[] pData)
   {
      return Base64.getEncoder().encodeToString(pData);
   }

   /**
    * Decodes Base64 text; line breaks and other characters outside the Base64 alphabet are ignored.
    *
    * @throws IllegalArgumentException if the text is no valid Base64
    */
   public static byte[] decode(char[] pText)
   {
      return Base64.getMimeDecoder().decode(new String(pText));
   }

   /**
    * Breaks pText into lines of pLineLength characters, joined by pEOL (no pEOL after the last line).
    */
   public static String wrap(String pText, int pLineLength, String pEOL)
   {
      // pLineLength must be above 0, as formatPEM ensures. Capacity is the text plus one pEOL per
      // full line: 130 characters at 64 per line give 3 lines and 2 breaks.
      final StringBuilder sb = new StringBuilder(pText.length() + pText.length() / pLineLength * pEOL.length());
      for (int i = 0; i < pText.length(); i += pLineLength)
      {
         if (i > 0)
         {
            sb.append(pEOL);
         }
         sb.append(pText, i, Math.min(i + pLineLength, pText.length()));
      }
      return sb.toString();
   }

   /**
    * Returns the decoded content of all PEM blocks in pData, one after the other; data without a PEM
    * block (such as DER) is returned as is. Header lines ("Name: value") inside a block are skipped.
    *
    * @throws IllegalArgumentException if a block holds no valid Base64
    */
   public static byte[] unwrapMarkerDelimitedBase64Blocks(byte[] pData)
   {
      // ISO-8859-1 maps every byte to one character, so binary data such as DER converts without
      // error and the ASCII markers are still found.
      final Matcher matcher = PEM_BLOCK.matcher(new String(pData, StandardCharsets.ISO_8859_1));
      if (!matcher.find())
      {
         return pData;
      }
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      do
      {
         final StringBuilder base64 = new StringBuilder();
         // \R splits on LF, CRLF or CR. Base64 never holds ':', so dropping lines with ':' only
         // removes header lines.
         for (final String line : matcher.group(2).split("\\R"))
         {
            if (line.indexOf(':') < 0)
            {
               base64.append(line.trim());
            }
         }
         // The contents of consecutive blocks are appended, so a chain of blocks gives their
         // decoded bytes one after another.
         out.writeBytes(decode(base64.toString().toCharArray()));
      }
      while (matcher.find());
      return out.toByteArray();
   }

   /**
    * Returns the type of the first PEM block in pData (such as "CERTIFICATE"), or null if there is none.
    */
   public static String detectPEMType(byte[] pData)
   {
      final Matcher matcher = PEM_BEGIN.matcher(new String(pData, StandardCharsets.ISO_8859_1));
      return matcher.find() ? matcher.group(1) : null;
   }

   /**
    * Returns pData as a PEM block of type pType, the Base64 lines pLineLength long (0: one line), each
    * line ended by pEOL.
    */
   public static String formatPEM(byte[] pData, String pType, int pLineLength, String pEOL)
   {
      final String base64 = encodeString(pData);
      // pEOL also follows the last Base64 line and the end marker.
      return "-----BEGIN " + pType + "-----" + pEOL
            + ((pLineLength > 0) ? wrap(base64, pLineLength, pEOL) : base64) + pEOL
            + "-----END " + pType + "-----" + pEOL;
   }
}
