/*
 * Tests AsnXml in both directions. toText runs DER through AsnTool.decodeOne, asnToXml and an
 * indenting XmlSerializer. toDer parses the text validated against AsnXml.getSchema(), then runs
 * xmlToAsn and AsnTool.encode. The round trip must give the same DER with default settings and
 * with the editor settings. Other tests check the shown text, encode hand-written XML, and map bad
 * input to its exception. Schema or well-formedness errors give SAXParseException; content the
 * schema accepts but ASN.1 rejects gives AsnException.
 */
package net.brirodor.asn.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HexFormat;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.SAXParseException;

import net.brirodor.asn.AsnException;
import net.brirodor.util.xml.XmlSchemaTool;
import net.brirodor.util.xml.XmlSerializer;

/**
 * The XML form: written from DER, valid against AsnXml.xsd, and read back to the same DER.
 */
public class AsnXmlTest
{
   /**
    * With these settings the XML shows OID names, the structures held in OCTET STRINGs and
    * readable text for tagged primitives, as xmlShowsNamesTextAndSubStructures expects.
    */
   private static AsnXml editorXml()
   {
      final AsnOIDFormatterImpl names = new AsnOIDFormatterImpl(true, true, true);
      names.loadExtendedNameSet();
      names.loadCustomNameSet();
      final AsnXml xml = new AsnXml();
      xml.setParseSubStructures(true);
      xml.setGuessUnknownPrimitiveTypes(true);
      xml.setLargeBinaryContentLineWrapLength(64);
      xml.setOIDFormatter(names);
      return xml;
   }

   private static String toText(AsnXml pXml, byte[] pDer) throws Exception
   {
      final StringWriter out = new StringWriter();
      // The default serializer indents, so the text holds whitespace between elements that toDer
      // must accept for the round trip to hold.
      new XmlSerializer().serialize(pXml.asnToXml(AsnTool.decodeOne(pDer)), out);
      return out.toString();
   }

   private static byte[] toDer(AsnXml pXml, String pText) throws Exception
   {
      // Validation runs before conversion, so schema errors surface as SAXParseException and
      // xmlToAsn never sees such a document.
      final Document doc = XmlSchemaTool.parseValidated(AsnXml.getSchema(), new StringReader(pText));
      return AsnTool.encode(pXml.xmlToAsn(doc));
   }

   @Test
   public void xmlGivesBackTheSameDer() throws Exception
   {
      for (AsnXml xml : new AsnXml[] { new AsnXml(), editorXml() })
      {
         for (byte[] der : new byte[][] { AsnTestData.certificate(), AsnTestData.misc() })
         {
            // The editor settings change only how values are shown; the DER read back must still
            // equal the input.
            assertArrayEquals(der, toDer(xml, toText(xml, der)));
         }
      }
   }

   @Test
   public void xmlShowsNamesTextAndSubStructures() throws Exception
   {
      final String cert = toText(editorXml(), AsnTestData.certificate());
      assertTrue(cert, cert.contains("<oid name=\"sha256WithRSAEncryption\">1.2.840.113549.1.1.11</oid>"));
      assertTrue(cert, cert.contains("<utf8String>Test \u00dcser</utf8String>"));
      assertTrue(cert, cert.contains("<primitive class=\"context\" encoding=\"text\" number=\"2\">www.example.com</primitive>"));
      // The [7] iPAddress primitive has no encoding attribute and shows its four octets as hex.
      assertTrue(cert, cert.contains("<primitive class=\"context\" number=\"7\">7f000001</primitive>"));
      // the basicConstraints extension value is shown as the SEQUENCE it holds
      assertTrue(cert, cert.replaceAll("\\s", "").contains("<octetString><sequence><boolean>true</boolean></sequence></octetString>"));
      final String misc = toText(editorXml(), AsnTestData.misc());
      assertTrue(misc, misc.contains("<generalizedTime>20240102030405.25Z</generalizedTime>"));
      assertTrue(misc, misc.contains("<bmpString>B\u00e4r \u20ac</bmpString>"));
      // Because of the control octet and the non-ASCII byte, this string is shown as hex.
      assertTrue(misc, misc.contains("<t61String encoding=\"hex\">6101e9</t61String>"));
      assertTrue(misc, misc.contains("<tagged class=\"application\" number=\"40\">"));
      // without the options: hex content, no names
      final String plain = toText(new AsnXml(), AsnTestData.certificate());
      assertTrue(plain, plain.contains("<oid>1.2.840.113549.1.1.11</oid>"));
      // Without sub-structure parsing the basicConstraints value stays hex: 30 03 01 01 ff is a
      // SEQUENCE holding BOOLEAN true.
      assertTrue(plain, plain.contains("<octetString>30030101ff</octetString>"));
   }

   @Test
   public void editedXmlIsEncoded() throws Exception
   {
      final String xml = "<sequence>\n  <integer>-129</integer>\n  <oid name=\"ignored\">1.2.3</oid>\n"
            + "  <octetString><null/></octetString>\n  <bitString unusedBits=\"4\">f0</bitString>\n"
            + "  <tagged number=\"0\"><ia5String>a&amp;b</ia5String></tagged>\n"
            + "  <primitive class=\"private\" number=\"1\" encoding=\"text\">x</primitive>\n  <utcTime>240101000000Z</utcTime>\n"
            + "</sequence>";
      // The name attribute of oid adds nothing (06 02 2a 03). <null/> inside octetString becomes
      // content 05 00. A tagged element without class gives context a0. &amp; is read as &, giving
      // 61 26 62. The private primitive gives c1.
      assertEquals("30290202ff7f06022a0304020500030204f0a0051603612662c1017817" + "0d3234303130313030303030305a",
            HexFormat.of().formatHex(toDer(new AsnXml(), xml)));
   }

   @Test
   public void invalidXmlIsReportedAgainstTheSchema() throws Exception
   {
      // The last case is not well-formed, since the element is never closed, and is still reported
      // as SAXParseException.
      for (String bad : new String[] { "<sequence><integer>abc</integer></sequence>", "<sequence><foo/></sequence>",
         "<tagged class=\"context\"/>", "<sequence>" })
      {
         try
         {
            toDer(new AsnXml(), bad);
            fail("accepted " + bad);
         }
         catch (SAXParseException e)
         {
            // The parse error must point at a line of the input.
            assertTrue(e.getLineNumber() > 0);
         }
      }
   }

   @Test
   public void badContentInValidXmlThrowsAsnException() throws Exception
   {
      // These pass the schema, since only AsnException is caught. They fail on content: text that
      // is not whole hex octets, times that do not parse, and text mixed with a child element.
      for (String bad : new String[] { "<octetString>abc</octetString>", "<generalizedTime>yesterday</generalizedTime>",
         "<utcTime>2401</utcTime>", "<octetString>00<null/></octetString>" })
      {
         try
         {
            toDer(new AsnXml(), bad);
            fail("accepted " + bad);
         }
         catch (AsnException e)
         {
            // expected
         }
      }
   }
}
