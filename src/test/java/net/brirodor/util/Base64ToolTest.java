package net.brirodor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class Base64ToolTest
{
   private static final byte[] DER = new byte[100];

   static
   {
      for (int i = 0; i < DER.length; i++)
      {
         DER[i] = (byte) (i * 37);
      }
   }

   @Test
   public void pemRoundTrip()
   {
      final String pem = Base64Tool.formatPEM(DER, "CERTIFICATE REQUEST", 64, "\r\n");
      assertEquals(true, pem.startsWith("-----BEGIN CERTIFICATE REQUEST-----\r\n"));
      assertEquals(true, pem.endsWith("\r\n-----END CERTIFICATE REQUEST-----\r\n"));
      assertEquals(66, pem.split("\r\n")[1].length() + 2);
      final byte[] bytes = ("some text before\n" + pem).getBytes(StandardCharsets.US_ASCII);
      assertArrayEquals(DER, Base64Tool.unwrapMarkerDelimitedBase64Blocks(bytes));
      assertEquals("CERTIFICATE REQUEST", Base64Tool.detectPEMType(bytes));
   }

   @Test
   public void unwrapJoinsBlocksAndPassesDerThrough()
   {
      final String two = Base64Tool.formatPEM(new byte[] { 1, 2 }, "X", 0, "\n") + Base64Tool.formatPEM(new byte[] { 3 }, "X", 0, "\n");
      assertArrayEquals(new byte[] { 1, 2, 3 }, Base64Tool.unwrapMarkerDelimitedBase64Blocks(two.getBytes(StandardCharsets.US_ASCII)));
      assertSame(DER, Base64Tool.unwrapMarkerDelimitedBase64Blocks(DER));
      assertNull(Base64Tool.detectPEMType(DER));
   }

   @Test
   public void wrappedBase64DecodesAgain()
   {
      final String wrapped = Base64Tool.wrap(Base64Tool.encodeString(DER), 64, "\n");
      assertEquals(64, wrapped.indexOf('\n'));
      assertArrayEquals(DER, Base64Tool.decode(wrapped.toCharArray()));
   }
}
