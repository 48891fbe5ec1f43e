package net.brirodor.util.filter;

import java.io.IOException;
import java.io.InputStream;

import net.brirodor.util.xml.XmlSchemaTool;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Reads filter documents.
 */
public final class FilterXmlHelper
{
   private FilterXmlHelper()
   {
   }

   /**
    * Parses the document, validates it against the factory's schema and lets the factory build
    * the filter of its root element.
    */
   public static <T> Filter<T> createFilter(InputStream pIn, FilterFactoryBase<T> pFactory)
         throws IOException, SAXException
   {
      // The schema validates while parsing, so an invalid document throws SAXException before any
      // filter is built.
      final Document document = XmlSchemaTool.parseValidated(pFactory.getSchema(), pIn);
      // The root element must be one that buildFilter knows; otherwise an IllegalArgumentException
      // is thrown.
      return pFactory.buildFilter(document.getDocumentElement());
   }
}
