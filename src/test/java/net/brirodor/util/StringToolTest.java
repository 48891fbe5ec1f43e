package net.brirodor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringToolTest
{
   @Test
   public void splitQuotedKeepsQuotedPhrasesTogether()
   {
      assertArrayEquals(new String[] { "red car", "cheap" }, StringTool.splitQuoted("\"red car\"  cheap ", '"', '\\', false, " "));
      assertArrayEquals(new String[] { "say \"hi\"", "" }, StringTool.splitQuoted("\"say \\\"hi\\\"\" \"\"", '"', '\\', false, " "));
      assertArrayEquals(new String[] { "\"a b\"", "c" }, StringTool.splitQuoted("\"a b\" c", '"', (char) 0, true, " "));
   }

   @Test(expected = IllegalArgumentException.class)
   public void splitQuotedRejectsAnOpenQuote()
   {
      StringTool.splitQuoted("\"red car cheap", '"', '\\', false, " ");
   }

   @Test
   public void splitKeepsEmptyParts()
   {
      assertArrayEquals(new String[] { "07", "", "34", "" }, StringTool.split("07::34:", ':'));
   }

   @Test
   public void replaceIsLiteral()
   {
      assertEquals("a$_{b}.$_{c}", StringTool.replaceAll("a${b}.${c}", "${", "$_{"));
      assertEquals("x&&y&&", StringTool.replaceAll("x&y&", "&", "&&"));
      assertEquals("a<br>b\nc", StringTool.replaceOnce("a\nb\nc", "\n", "<br>"));
      final StringBuilder sb = new StringBuilder("l1\r\nl2\r\n\r\n");
      StringTool.replaceAll(sb, "\r\n", "\n");
      assertEquals("l1\nl2\n\n", sb.toString());
   }

   @Test
   public void hexAndNumberTexts()
   {
      assertEquals("0a1b2c3d", StringTool.toHexString(0x0a1b2c3d, false));
      assertEquals("0x00ff", StringTool.toHexString(255, 4, true));
      assertEquals("a1b2c3d4", StringTool.toHexString(0xA1B2C3D4L));
      assertEquals("00001000", StringTool.toHexString(4096L, 8));
      assertEquals("12.5", StringTool.trimTrailingZeros("12.50000000"));
      assertEquals("12.0", StringTool.trimTrailingZeros("12.00000000"));
      assertEquals("1200", StringTool.trimTrailingZeros("1200"));
   }
}
