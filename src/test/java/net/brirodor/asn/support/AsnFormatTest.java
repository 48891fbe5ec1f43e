/*
 * Checks which format AsnFormat.detectFormat reports for the same certificate given as raw DER,
 * line-wrapped Base64, upper-case hex, PEM behind a text line and XML. It also checks that text,
 * truncated DER and empty input give null.
 */
package net.brirodor.asn.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import net.brirodor.util.Base64Tool;
import net.brirodor.util.HexTool;

/**
 * Detection of the format of ASN.1 data.
 */
public class AsnFormatTest
{
   /**
    * Turns test text into the byte array detectFormat takes.
    */
   private static byte[] ascii(String pText)
   {
      return pText.getBytes(StandardCharsets.US_ASCII);
   }

   @Test
   public void eachFormatIsDetected() throws Exception
   {
      final byte[] der = AsnTestData.certificate();
      assertEquals(AsnFormat.DER, AsnFormat.detectFormat(der));
      // The Base64 is wrapped at 64 columns with CRLF, so line breaks must not stop detection.
      assertEquals(AsnFormat.B64, AsnFormat.detectFormat(ascii(Base64Tool.wrap(Base64Tool.encodeString(der), 64, "\r\n"))));
      assertEquals(AsnFormat.HEX, AsnFormat.detectFormat(ascii(Base64Tool.wrap(HexTool.encode(der).toUpperCase(), 64, "\n"))));
      // A four-character even-length hex string is enough for HEX.
      assertEquals(AsnFormat.HEX, AsnFormat.detectFormat(ascii("0500")));
      assertEquals(AsnFormat.PEM, AsnFormat.detectFormat(ascii("Certificate:\n" + Base64Tool.formatPEM(der, "CERTIFICATE", 64, "\n"))));
      assertEquals(AsnFormat.XML, AsnFormat.detectFormat(ascii("\n  <sequence/>")));
      // The first three bytes are the UTF-8 byte order mark, which must not hide the leading '<'.
      assertEquals(AsnFormat.XML, AsnFormat.detectFormat(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, '<', 'a', '/', '>' }));
   }

   @Test
   public void dataOfNoFormatGivesNull()
   {
      assertNull(AsnFormat.detectFormat(ascii("hello world")));
      // Expected null although every letter is both a hex digit and a Base64 character, so those
      // characters alone do not decide the format.
      assertNull(AsnFormat.detectFormat(ascii("abcd")));
      // 0x30 announces a SEQUENCE of five content bytes but only one follows, so truncated DER is
      // not taken as DER.
      assertNull(AsnFormat.detectFormat(new byte[] { 0x30, 0x05, 0x01 }));
      assertNull(AsnFormat.detectFormat(new byte[0]));
   }
}
