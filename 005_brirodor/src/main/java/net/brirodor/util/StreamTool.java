package net.brirodor.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Stream helpers: Unicode byte order marks, copying and reading a whole stream.
 */
public final class StreamTool
{
   private static final byte[] BOM_UTF_8 = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
   private static final byte[] BOM_UTF_16BE = { (byte) 0xFE, (byte) 0xFF };
   private static final byte[] BOM_UTF_16LE = { (byte) 0xFF, (byte) 0xFE };

   private StreamTool()
   {
   }

   /**
    * Returns a reader of pIn in the encoding its byte order mark names (UTF-8, UTF-16BE or UTF-16LE),
    * else in the platform's default encoding; the mark itself is skipped.
    */
   public static InputStreamReader autoDetectEncodingFromUnicodeByteOrderMark(InputStream pIn) throws IOException
   {
      return autoDetectEncodingFromUnicodeByteOrderMark(pIn, null, true);
   }

   /**
    * Returns a reader of pIn in the encoding its byte order mark names (UTF-8, UTF-16BE or UTF-16LE),
    * else in pDefaultEncoding (null: the platform's default). The mark is skipped if pSkipMark,
    * otherwise the reader delivers it as the character U+FEFF.
    */
   public static InputStreamReader autoDetectEncodingFromUnicodeByteOrderMark(InputStream pIn, String pDefaultEncoding, boolean pSkipMark)
         throws IOException
   {
      // Pushback room equals the longest mark, three bytes, so every byte read ahead can be
      // returned.
      final PushbackInputStream in = new PushbackInputStream(pIn, BOM_UTF_8.length);
      final byte[] head = new byte[BOM_UTF_8.length];
      int count = 0;
      int read;
      // One read may return fewer bytes than asked, so it repeats until three bytes or the end; a
      // shorter stream leaves count at 0 to 2.
      while (count < head.length && (read = in.read(head, count, head.length - count)) > 0)
      {
         count += read;
      }
      final Charset charset;
      int markLength = 0;
      // A match needs at least as many bytes read as the mark is long; a two-byte stream can still
      // match a UTF-16 mark.
      if (startsWith(head, count, BOM_UTF_8))
      {
         charset = StandardCharsets.UTF_8;
         markLength = BOM_UTF_8.length;
      }
      else if (startsWith(head, count, BOM_UTF_16BE))
      {
         charset = StandardCharsets.UTF_16BE;
         markLength = BOM_UTF_16BE.length;
      }
      else if (startsWith(head, count, BOM_UTF_16LE))
      {
         charset = StandardCharsets.UTF_16LE;
         markLength = BOM_UTF_16LE.length;
      }
      else
      {
         // Charset.forName throws unchecked exceptions for an unknown or illegal name.
         charset = (pDefaultEncoding == null) ? Charset.defaultCharset() : Charset.forName(pDefaultEncoding);
      }
      // Example: FF FE 41 with the mark skipped unreads only 41; without skipping all three go
      // back and the reader yields U+FEFF first. With no mark, markLength is 0 and every byte read
      // goes back.
      final int skip = pSkipMark ? markLength : 0;
      if (count > skip)
      {
         in.unread(head, skip, count - skip);
      }
      return new InputStreamReader(in, charset);
   }

   private static boolean startsWith(byte[] pData, int pLength, byte[] pPrefix)
   {
      if (pLength < pPrefix.length)
      {
         return false;
      }
      for (int i = 0; i < pPrefix.length; i++)
      {
         if (pData[i] != pPrefix[i])
         {
            return false;
         }
      }
      return true;
   }

   /**
    * Returns a writer to pOut in pEncoding (null: the platform's default), after writing the byte order
    * mark if pEncoding is UTF-8, UTF-16BE or UTF-16LE ("UTF-16" writes its own mark).
    */
   public static OutputStreamWriter writeUnicodeByteOrderMark(OutputStream pOut, String pEncoding) throws IOException
   {
      final Charset charset = (pEncoding == null) ? Charset.defaultCharset() : Charset.forName(pEncoding);
      // With no encoding named, no mark is written even if the default is UTF-8.
      if (pEncoding != null)
      {
         // Comparing charsets, not names, means aliases such as "utf8" also get a mark.
         if (charset.equals(StandardCharsets.UTF_8))
         {
            pOut.write(BOM_UTF_8);
         }
         else if (charset.equals(StandardCharsets.UTF_16BE))
         {
            pOut.write(BOM_UTF_16BE);
         }
         else if (charset.equals(StandardCharsets.UTF_16LE))
         {
            pOut.write(BOM_UTF_16LE);
         }
      }
      return new OutputStreamWriter(pOut, charset);
   }

   /**
    * Copies pIn to pOut up to its end; with pClose both streams are closed afterwards.
    */
   public static void copy(InputStream pIn, OutputStream pOut, boolean pClose) throws IOException
   {
      try
      {
         // transferTo closes neither stream.
         pIn.transferTo(pOut);
         pOut.flush();
      }
      finally
      {
         if (pClose)
         {
            // Nested so pOut is closed even when closing pIn throws.
            try
            {
               pIn.close();
            }
            finally
            {
               pOut.close();
            }
         }
      }
   }

   /**
    * Copies pIn to pOut up to its end byte by byte, so no byte is read ahead; the streams are closed
    * afterwards as pCloseIn and pCloseOut say.
    */
   public static void unbufferedCopy(InputStream pIn, OutputStream pOut, boolean pCloseIn, boolean pCloseOut) throws IOException
   {
      try
      {
         int b;
         while ((b = pIn.read()) >= 0)
         {
            pOut.write(b);
         }
         pOut.flush();
      }
      finally
      {
         // Nested so the output is closed as requested even when closing the input throws.
         try
         {
            if (pCloseIn)
            {
               pIn.close();
            }
         }
         finally
         {
            if (pCloseOut)
            {
               pOut.close();
            }
         }
      }
   }

   /**
    * Reads pIn up to its end and closes it.
    */
   public static byte[] readIntoBytes(InputStream pIn) throws IOException
   {
      try (InputStream in = pIn)
      {
         return in.readAllBytes();
      }
   }

   /**
    * Reads pIn up to its end as text and closes it; the encoding comes from a byte order mark, else
    * the platform's default is used.
    */
   public static String readIntoString(InputStream pIn) throws IOException
   {
      // The one-argument detection skips a detected mark, so it does not start the string.
      return readIntoString(autoDetectEncodingFromUnicodeByteOrderMark(pIn));
   }

   /**
    * Reads pIn up to its end as text in pEncoding and closes it.
    */
   public static String readIntoString(InputStream pIn, String pEncoding) throws IOException
   {
      // An unknown pEncoding throws UnsupportedEncodingException, an IOException.
      return readIntoString(new InputStreamReader(pIn, pEncoding));
   }

   /**
    * Reads pReader up to its end and closes it.
    */
   public static String readIntoString(Reader pReader) throws IOException
   {
      try (Reader reader = pReader)
      {
         final StringWriter out = new StringWriter();
         reader.transferTo(out);
         return out.toString();
      }
   }
}
