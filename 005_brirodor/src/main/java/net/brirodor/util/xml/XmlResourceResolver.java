package net.brirodor.util.xml;

import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

/**
 * Resolves resources referenced by a schema (imported or included XSDs) by their file name next
 * to the anchor classes, tried in the given order.
 */
public final class XmlResourceResolver implements LSResourceResolver
{
   private final Class<?>[] mAnchors;
   private final DOMImplementationLS mImplementation;

   /**
    * Creates a resolver that looks next to the given classes.
    */
   public XmlResourceResolver(Class<?>... pAnchors)
   {
      // Cloned so that later changes to the caller's array cannot change the lookup order.
      mAnchors = pAnchors.clone();
      try
      {
         // createLSInput needs the DOMImplementationLS view of the default builder's
         // implementation.
         mImplementation = (DOMImplementationLS) DocumentBuilderFactory.newInstance().newDocumentBuilder()
               .getDOMImplementation();
      }
      catch (ParserConfigurationException e)
      {
         throw new IllegalStateException(e.getMessage(), e);
      }
   }

   /**
    * Returns the input of the first resource named like the system id's file name next to an
    * anchor class; null (default resolution) if none is found.
    */
   @Override
   public LSInput resolveResource(String pType, String pNamespaceURI, String pPublicId, String pSystemId,
         String pBaseURI)
   {
      if (pSystemId == null)
      {
         // Without a system id there is no file name to look for; null lets the schema factory
         // resolve the reference itself.
         return null;
      }
      // Only the part after the last '/' is used, e.g. "a/b/Common.xsd" gives "Common.xsd".
      // Without a '/' the whole id is used.
      final String name = pSystemId.substring(pSystemId.lastIndexOf('/') + 1);
      for (Class<?> anchor : mAnchors)
      {
         // Class.getResource resolves a relative name against the anchor's package, so the file
         // must sit next to that class.
         final URL url = anchor.getResource(name);
         if (url != null)
         {
            final LSInput input = mImplementation.createLSInput();
            input.setPublicId(pPublicId);
            // The system id becomes the found resource's URL, so relative references inside it
            // resolve from there. No stream is set, so the parser opens the URL itself.
            input.setSystemId(url.toExternalForm());
            input.setBaseURI(pBaseURI);
            return input;
         }
      }
      return null;
   }
}
