/*
 * Parses a packet-filter document with validation, then changes its DOM and validates again, so a
 * change made after parsing must also be checked against the schema.
 */
package net.brirodor.util.xml;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.validation.Schema;

import net.brirodor.net.pcap.PCAPPacketFilter;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Validation against a real schema: PCAPPacketFilter.xsd, which imports the shared Filter.xsd
 * through XmlResourceResolver.
 */
public class XmlSchemaToolTest
{
   private static final String HEAD = "<packet-filter xmlns='" + PCAPPacketFilter.NAMESPACE
         + "' xmlns:f='http://www.brirodor.net/xml/schema/Filter'>";

   private static Document parse(String pXml) throws IOException, SAXException
   {
      // Validates while parsing, so an invalid text fails here already.
      return XmlSchemaTool.parseValidated(PCAPPacketFilter.getSchema(), new StringReader(pXml));
   }

   @Test
   public void validateChecksChangedDom() throws Exception
   {
      final Document doc = parse(HEAD + "<valid/></packet-filter>");
      final Schema schema = PCAPPacketFilter.getSchema();
      // The freshly parsed document with one child passes.
      XmlSchemaTool.validate(doc, schema, true);
      final Element extra = doc.createElementNS(PCAPPacketFilter.NAMESPACE, "valid-eth");
      // A second child element is added to the root after parsing.
      doc.getDocumentElement().appendChild(extra);
      try
      {
         // The changed DOM must now fail, so validation reads the current tree rather than the
         // parsed text.
         XmlSchemaTool.validate(doc, schema, true);
         fail("second child accepted");
      }
      catch (SAXException expected)
      {
         // rejected as it should be
      }
   }
}
