package net.brirodor.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Loads W3C XML schemas from class resources and parses or validates documents against them.
 */
public final class XmlSchemaTool
{
   private XmlSchemaTool()
   {
   }

   /**
    * Loads the schema "&lt;SimpleName&gt;.xsd" next to the given class; a missing or broken schema
    * is a programming error (IllegalStateException).
    */
   public static Schema loadValidClassSchema(Class<?> pClass)
   {
      // A null resolver leaves imports to the schema factory's default resolution.
      return loadValidClassSchema(pClass, null);
   }

   /**
    * Loads the schema "&lt;SimpleName&gt;.xsd" next to the given class, resolving its imports with
    * the given resolver (null: relative to the schema).
    */
   public static Schema loadValidClassSchema(Class<?> pClass, LSResourceResolver pResolver)
   {
      // For a nested class getSimpleName is only its own name, which is looked up in its package.
      return load(pClass, pClass.getSimpleName() + ".xsd", pResolver);
   }

   /**
    * Loads the named schema next to the anchor class.
    */
   public static Schema loadValidSchema(Class<?> pAnchor, String pXsdName)
   {
      // Imports resolve relative to the schema URL, because no resolver is set.
      return load(pAnchor, pXsdName, null);
   }

   /**
    * Creates an empty namespace-aware document for the given schema.
    */
   public static Document newDocument(Schema pSchema)
   {
      // The schema only configures the builder; the empty document itself is not validated.
      return newBuilder(pSchema, true).newDocument();
   }

   /**
    * Parses the stream (namespace-aware) and validates it; validation errors throw.
    */
   public static Document parseValidated(Schema pSchema, InputStream pIn) throws IOException, SAXException
   {
      // Namespace awareness is on because XML Schema validation matches elements by namespace
      // name.
      return parseValidated(pSchema, pIn, true);
   }

   /**
    * Parses the stream and validates it; validation errors throw.
    */
   public static Document parseValidated(Schema pSchema, InputStream pIn, boolean pNamespaceAware)
         throws IOException, SAXException
   {
      // The schema on the factory validates while parsing, and the first error throws
      // SAXParseException.
      return newBuilder(pSchema, pNamespaceAware).parse(pIn);
   }

   /**
    * Parses the reader (namespace-aware) and validates it; validation errors throw.
    */
   public static Document parseValidated(Schema pSchema, Reader pIn) throws IOException, SAXException
   {
      return parseValidated(pSchema, pIn, true);
   }

   /**
    * Parses the reader and validates it; validation errors throw.
    */
   public static Document parseValidated(Schema pSchema, Reader pIn, boolean pNamespaceAware)
         throws IOException, SAXException
   {
      // Wrapped in an InputSource because DocumentBuilder.parse has no Reader overload.
      return newBuilder(pSchema, pNamespaceAware).parse(new InputSource(pIn));
   }

   /**
    * Validates the node (a document or an element subtree) against the schema; errors throw, and
    * warnings too if pWarningsAsErrors is set.
    */
   public static void validate(Node pNode, Schema pSchema, boolean pWarningsAsErrors) throws IOException, SAXException
   {
      final Validator validator = pSchema.newValidator();
      // The handler throws on errors and fatal errors, and also on warnings when pWarningsAsErrors
      // is set.
      validator.setErrorHandler(new StrictErrorHandler(pWarningsAsErrors));
      // The node is only read; validate is given no result to write into.
      validator.validate(new DOMSource(pNode));
   }

   /**
    * Creates a document builder (used by XmlInstanceTool too, with a null schema).
    */
   static DocumentBuilder newBuilder(Schema pSchema, boolean pNamespaceAware)
   {
      final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // A null schema leaves the builder without validation; with a schema, every parse validates.
      factory.setNamespaceAware(pNamespaceAware);
      factory.setSchema(pSchema);
      try
      {
         // External general and parameter entities are not loaded, so parsing reads only the given
         // input.
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         // This feature name belongs to the JDK's Xerces-based parser. A factory that does not
         // know a feature throws ParserConfigurationException, which ends up as
         // IllegalStateException below.
         factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         final DocumentBuilder builder = factory.newDocumentBuilder();
         // Warnings are ignored, while errors and fatal errors throw, so a schema violation stops
         // parse instead of only being reported.
         builder.setErrorHandler(new StrictErrorHandler(false));
         return builder;
      }
      catch (ParserConfigurationException e)
      {
         // The configuration is fixed, so a failure here comes from the parser setup and not from
         // any input.
         throw new IllegalStateException(e.getMessage(), e);
      }
   }

   private static Schema load(Class<?> pAnchor, String pXsdName, LSResourceResolver pResolver)
   {
      // getResource resolves the name relative to the anchor's package.
      final URL url = pAnchor.getResource(pXsdName);
      if (url == null)
      {
         throw new IllegalStateException("schema " + pXsdName + " not found next to " + pAnchor.getName());
      }
      final SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
      // A null resolver keeps the factory default, which resolves imports and includes relative to
      // the schema URL.
      factory.setResourceResolver(pResolver);
      try
      {
         // Loading by URL gives the schema a base for its relative references.
         return factory.newSchema(url);
      }
      catch (SAXException e)
      {
         throw new IllegalStateException("invalid schema " + url + ": " + e.getMessage(), e);
      }
   }

   /**
    * Turns errors (and optionally warnings) into exceptions instead of printing them.
    */
   private static final class StrictErrorHandler implements ErrorHandler
   {
      private final boolean mWarningsAsErrors;

      StrictErrorHandler(boolean pWarningsAsErrors)
      {
         mWarningsAsErrors = pWarningsAsErrors;
      }

      @Override
      public void warning(SAXParseException pError) throws SAXException
      {
         if (mWarningsAsErrors)
         {
            // Rethrowing the parse exception itself keeps its line and column.
            throw pError;
         }
      }

      @Override
      public void error(SAXParseException pError) throws SAXException
      {
         // Recoverable errors, such as schema violations, also end parsing or validation at the
         // first one.
         throw pError;
      }

      @Override
      public void fatalError(SAXParseException pError) throws SAXException
      {
         throw pError;
      }
   }
}
