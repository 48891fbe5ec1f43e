package net.brirodor.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Creates and parses XML documents without a schema.
 */
public final class XmlInstanceTool
{
   private XmlInstanceTool()
   {
   }

   /**
    * Creates an empty namespace-aware document.
    */
   public static Document newDocument()
   {
      // No schema is attached. The builder still gets the external-entity settings and the
      // throwing error handler of XmlSchemaTool.
      return XmlSchemaTool.newBuilder(null, true).newDocument();
   }

   /**
    * Parses the stream; errors throw.
    */
   public static Document parse(InputStream pIn, boolean pNamespaceAware) throws IOException, SAXException
   {
      // With pNamespaceAware false, getNamespaceURI and getLocalName of the parsed nodes return
      // null.
      return XmlSchemaTool.newBuilder(null, pNamespaceAware).parse(pIn);
   }

   /**
    * Parses the reader; errors throw.
    */
   public static Document parse(Reader pIn, boolean pNamespaceAware) throws IOException, SAXException
   {
      // The reader already supplies characters, so the document's encoding declaration is not used
      // for decoding.
      return XmlSchemaTool.newBuilder(null, pNamespaceAware).parse(new InputSource(pIn));
   }
}
