package net.brirodor.modules.geomap.geodata.gpx;

import javax.xml.validation.Schema;

import net.brirodor.util.xml.XmlSchemaTool;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Static helpers for the GPX namespaces, file extensions and version detection, and lazily loaded
 * validation schemas per GPX version.
 */
public final class GPXSchema
   {
   public static final String GPX_NAMESPACE_1_0 = "http://www.topografix.com/GPX/1/0";
   public static final String GPX_NAMESPACE_1_1 = "http://www.topografix.com/GPX/1/1";

   public static final String GPX_PREFIX = "gpx";

   public static final String GPX_EXTENSION = ".gpx";
   public static final String GPX_EXTENSION_COMPRESSED_BZIP2 = GPX_EXTENSION + ".bz2";
   public static final String GPX_EXTENSION_COMPRESSED_GZIP = GPX_EXTENSION + ".gz";

   public static final String GPX_SCHEMA_FILE = "gpx.xsd";
   public static final String GPX_DOCUMENT_TAG = "gpx";  // root element local name
   public static final String GPX_VERSION_ATTR_NAME = "version";
   public static final String GPX_VERSION_ATTR_VALUE_1_0 = "1.0";
   public static final String GPX_VERSION_ATTR_VALUE_1_1 = "1.1";

   // --- construction ---------------------------------------------------------

   /**
    *  No instances.
    */
   private GPXSchema()
      {
      }

   public static String getNamespace(GPXVersion pVersion)
      {
      switch (pVersion)
         {
         case VERSION_1_0:
            return GPX_NAMESPACE_1_0;

         case VERSION_1_1:
            return GPX_NAMESPACE_1_1;

         default:
            // Reached only if GPXVersion gains a constant this switch does not handle.
            throw new IllegalStateException("unsupported case: " + pVersion);
         }
      }

   public static Schema getInstance(GPXVersion pVersion)
      {
      switch (pVersion)
         {
         case VERSION_1_0:
            return getInstanceV10();

         case VERSION_1_1:
            return getInstanceV11();

         default:
            throw new IllegalStateException("unsupported case: " + pVersion);
         }
      }

   public static Schema getInstanceV10()
      {
      // The holder class is loaded on first access, so the schema file is read once and only when
      // first needed, with thread safety from class initialization.
      return SchemaV10Holder.schema;
      }

   public static Schema getInstanceV11()
      {
      return SchemaV11Holder.schema;
      }

   private static Schema loadSchemaV10()
      {
      return XmlSchemaTool.loadValidSchema(GPXSchema.class, "gpx-1.0.xsd");
      }

   private static Schema loadSchemaV11()
      {
      return XmlSchemaTool.loadValidSchema(GPXSchema.class, "gpx-1.1.xsd");
      }

   /**
    *  Determines GPX version based on the given XML document.
    *  In particular the document element is checked for
    *  <ul>
    *  <li>local name 'gpx'</li>
    *  <li>'version' attribute value of '1.0' or '1.1'</li>
    *  <li>namespace is one of the supported GPX namespaces (GPXSchema.GPX_NAMESPACE_1_0 or GPXSchema.GPX_NAMESPACE_1_1)</li>
    *  </ul>
    *  If all these conditions are fulfilled then the document is supported
    *  and its corresponding GPXVersion instance is returned.
    *  Otherwise, null is returned.
    *
    *  @param pDocument The XML document whose GPX version to retrieve. May be null.
    *  @return A GPXVersion instance or null if the document is not a supported GPX doc.
    */
   public static GPXVersion determineGPXVersion(Document pDocument)
      {
      if (pDocument == null)
         return null;

      Element documentElement = pDocument.getDocumentElement();
      if (documentElement == null)
         return null;

      if (!GPXSchema.GPX_DOCUMENT_TAG.equals(documentElement.getLocalName()))
         return null;

      String versionAttr = documentElement.getAttribute(GPXSchema.GPX_VERSION_ATTR_NAME);
      // getAttribute returns an empty string for a missing attribute, so in practice a missing
      // version attribute falls through to the final null.
      if (versionAttr == null)
         return null;

      // The version attribute and the namespace must agree; for example, version "1.1" in the 1.0
      // namespace is rejected.
      if (GPXSchema.GPX_VERSION_ATTR_VALUE_1_0.equals(versionAttr) && GPXSchema.GPX_NAMESPACE_1_0.equals(documentElement.getNamespaceURI()))
         return GPXVersion.VERSION_1_0;

      if (GPXSchema.GPX_VERSION_ATTR_VALUE_1_1.equals(versionAttr) && GPXSchema.GPX_NAMESPACE_1_1.equals(documentElement.getNamespaceURI()))
         return GPXVersion.VERSION_1_1;

      return null;
      }

   /**
    *  Like {@link #determineGPXVersion(Document) determineGPXVersion}, but instead of returning null a meaningful
    *  GPXException is thrown describing the problem of the document being "not a supported GPX document"
    *  for some reason.
    *
    *  @param pDocument The DOM XML document to verify.
    *  @return The GPXVersion of the given DOM XML document.
    *  @throws GPXException For all cases when we cannot return or unambiguously determine the GPX version of a DOM XML document
    *          (e.g. invalid or missing GPX version).
    */
   public static GPXVersion getSupportedGPXVersion(Document pDocument) throws GPXException
      {
      if (pDocument == null)
         throw new GPXException("GPX may not be null");

      Element documentElement = pDocument.getDocumentElement();
      if (documentElement == null)
         throw new GPXException("GPX is missing document tag");

      if (!GPXSchema.GPX_DOCUMENT_TAG.equals(documentElement.getLocalName()))
         throw new GPXException("GPX has wrong document tag: '" + documentElement.getLocalName() + "' instead of '" + GPXSchema.GPX_DOCUMENT_TAG + "'");

      if (!documentElement.hasAttribute(GPXSchema.GPX_VERSION_ATTR_NAME))
         throw new GPXException("GPX document tag is missing the 'version' attribute");

      String versionAttr = documentElement.getAttribute(GPXSchema.GPX_VERSION_ATTR_NAME);
      if ((versionAttr == null) || (versionAttr.length() == 0))
         throw new GPXException("GPX document tag has an empty 'version' attribute");

      if (GPXSchema.GPX_VERSION_ATTR_VALUE_1_0.equals(versionAttr) && GPXSchema.GPX_NAMESPACE_1_0.equals(documentElement.getNamespaceURI()))
         return GPXVersion.VERSION_1_0;

      if (GPXSchema.GPX_VERSION_ATTR_VALUE_1_1.equals(versionAttr) && GPXSchema.GPX_NAMESPACE_1_1.equals(documentElement.getNamespaceURI()))
         return GPXVersion.VERSION_1_1;

      // This message is also used when the version is valid but the namespace does not match, even
      // though the message only names the version.
      throw new GPXException("GPX document tag has an unsupported 'version' attribute: '" + versionAttr + "' instead of either '" + GPX_VERSION_ATTR_VALUE_1_0 + "' or '" + GPX_VERSION_ATTR_VALUE_1_1 + "'");
      }

   // --- type specific --------------------------------------------------------

   /**
    *  Holds the lazily loaded GPX 1.0 schema.
    */
   private static final class SchemaV10Holder
      {
      public static final Schema schema = loadSchemaV10();
      }

   /**
    *  Holds the lazily loaded GPX 1.1 schema.
    */
   private static final class SchemaV11Holder
      {
      public static final Schema schema = loadSchemaV11();
      }

   }
