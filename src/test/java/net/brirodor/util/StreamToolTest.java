package net.brirodor.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.Charset;

import org.junit.Test;

public class StreamToolTest
{
   private static String read(InputStreamReader pReader) throws IOException
   {
      return StreamTool.readIntoString(pReader);
   }

   private static InputStreamReader open(int[] pBytes, String pDefault) throws IOException
   {
      final byte[] data = new byte[pBytes.length];
      for (int i = 0; i < data.length; i++)
      {
         data[i] = (byte) pBytes[i];
      }
      return StreamTool.autoDetectEncodingFromUnicodeByteOrderMark(new ByteArrayInputStream(data), pDefault, true);
   }

   @Test
   public void byteOrderMarkChoosesTheEncodingAndIsSkipped() throws IOException
   {
      InputStreamReader r = open(new int[] { 0xEF, 0xBB, 0xBF, 'a', 0xC3, 0xA4 }, "ISO-8859-1");
      assertEquals(Charset.forName("UTF-8"), Charset.forName(r.getEncoding()));
      assertEquals("a\u00e4", read(r));
      r = open(new int[] { 0xFF, 0xFE, 'a', 0, 0xE4, 0 }, "ISO-8859-1");
      assertEquals(Charset.forName("UTF-16LE"), Charset.forName(r.getEncoding()));
      assertEquals("a\u00e4", read(r));
      r = open(new int[] { 0xFE, 0xFF, 0, 'a', 0, 0xE4 }, "ISO-8859-1");
      assertEquals(Charset.forName("UTF-16BE"), Charset.forName(r.getEncoding()));
      assertEquals("a\u00e4", read(r));
   }

   @Test
   public void withoutMarkTheDefaultEncodingReadsAllBytes() throws IOException
   {
      final InputStreamReader r = open(new int[] { 0xEF, 'b' }, "ISO-8859-1");
      assertEquals(Charset.forName("ISO-8859-1"), Charset.forName(r.getEncoding()));
      assertEquals("\u00efb", read(r));
      assertEquals("", read(open(new int[0], "UTF-8")));
   }

   @Test
   public void writtenMarkIsDetectedAgain() throws IOException
   {
      for (String encoding : new String[] { "UTF-8", "UTF-16LE", "UnicodeBigUnmarked" })
      {
         final ByteArrayOutputStream out = new ByteArrayOutputStream();
         try (Writer w = StreamTool.writeUnicodeByteOrderMark(out, encoding))
         {
            w.write("x\u20ac");
         }
         final InputStreamReader r = StreamTool.autoDetectEncodingFromUnicodeByteOrderMark(new ByteArrayInputStream(out.toByteArray()), "ISO-8859-1", true);
         assertEquals(encoding, Charset.forName(encoding), Charset.forName(r.getEncoding()));
         assertEquals("x\u20ac", read(r));
      }
   }
}
