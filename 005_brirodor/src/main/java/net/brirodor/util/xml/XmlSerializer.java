package net.brirodor.util.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes DOM documents as text: XML declaration, encoding, indentation and line ending are
 * configurable; each top-level node (comments, root element) starts on its own line.
 */
public final class XmlSerializer
{
   private String mEncoding = "UTF-8";
   private int mIndent;
   private String mLineEnding = "\n";
   private boolean mOmitXMLDeclaration;
   private boolean mStandalone;

   /**
    * Creates an indenting serializer.
    */
   public XmlSerializer()
   {
      this(true);
   }

   /**
    * Creates a serializer that indents by 4 spaces, or not at all.
    */
   public XmlSerializer(boolean pIndenting)
   {
      mIndent = pIndenting ? 4 : 0;
   }

   /**
    * Sets the encoding written in the declaration and used for streams; a Java alias (e.g. "UTF8",
    * as InputStreamReader.getEncoding() returns it) is written under its standard name ("UTF-8").
    */
   public void setEncoding(String pEncoding)
   {
      // An unknown or illegal name throws here, when the encoding is set, not later during
      // serialization.
      mEncoding = Charset.forName(pEncoding).name();
   }

   /**
    * Sets the number of spaces per indentation level; 0 writes no indentation.
    */
   public void setIndent(int pIndent)
   {
      // There is no range check. A negative value behaves like 0, because indenting is only
      // enabled when the value is above 0.
      mIndent = pIndent;
   }

   /**
    * Returns the line ending written.
    */
   public String getLineEnding()
   {
      return mLineEnding;
   }

   /**
    * Sets the line ending written.
    */
   public void setLineEnding(String pLineEnding)
   {
      mLineEnding = pLineEnding;
   }

   /**
    * Sets whether the XML declaration is left out.
    */
   public void setOmitXMLDeclaration(boolean pOmit)
   {
      mOmitXMLDeclaration = pOmit;
   }

   /**
    * Sets whether the declaration says standalone="yes".
    */
   public void setStandalone(boolean pStandalone)
   {
      mStandalone = pStandalone;
   }

   /**
    * Writes the document to the stream in the set encoding.
    */
   public void serialize(Document pDocument, OutputStream pOut) throws IOException
   {
      // The writer encodes in the same charset the declaration names, so the bytes match what the
      // declaration says.
      final Writer writer = new OutputStreamWriter(pOut, mEncoding);
      serialize(pDocument, writer);
      // Only flushed, not closed: the caller keeps ownership of the stream.
      writer.flush();
   }

   /**
    * Writes the document to the writer. When indenting, the whitespace between elements is
    * replaced by the indentation (the document itself is not changed).
    */
   public void serialize(Document pDocument, Writer pOut) throws IOException
   {
      final StringBuilder text = new StringBuilder();
      if (!mOmitXMLDeclaration)
      {
         // The declaration is written here and the transformer's own one is switched off, so
         // standalone and its exact form are controlled by this class. Its '\n' later becomes the
         // set line ending.
         text.append("<?xml version=\"1.0\" encoding=\"").append(mEncoding).append('"')
               .append(mStandalone ? " standalone=\"yes\"" : "").append("?>\n");
      }
      try
      {
         final Transformer transformer = TransformerFactory.newInstance().newTransformer();
         // always XML: without it a root element named "html" switches the output to HTML
         transformer.setOutputProperty(OutputKeys.METHOD, "xml");
         transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
         transformer.setOutputProperty(OutputKeys.ENCODING, mEncoding);
         if (mIndent > 0)
         {
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(mIndent));
         }
         // Each top-level node is transformed on its own, so comments before or after the root
         // each get their own line.
         for (Node node = pDocument.getFirstChild(); node != null; node = node.getNextSibling())
         {
            Node part = node;
            if ((mIndent > 0) && (node instanceof Element))
            {
               // Whitespace is removed from a clone, so the caller's document stays unchanged.
               // Without the removal, the old whitespace text would be written along with the new
               // indentation.
               part = node.cloneNode(true);
               XmlTool.removeIgnorableWhitespace((Element) part);
            }
            final StringWriter buffer = new StringWriter();
            transformer.transform(new DOMSource(part), new StreamResult(buffer));
            // Whatever trailing line break the transformer adds is stripped, so each node ends
            // with exactly one '\n'.
            text.append(buffer.toString().stripTrailing()).append('\n');
         }
      }
      catch (TransformerException e)
      {
         // Callers deal with a single exception type; the cause is kept.
         throw new IOException("could not serialize document: " + e.getMessage(), e);
      }
      // CRLF is folded to LF first. Otherwise, with "\r\n" as the line ending, an existing "\r\n"
      // would become "\r\r\n". Line breaks inside text content are converted too.
      pOut.write(text.toString().replace("\r\n", "\n").replace("\n", mLineEnding));
      pOut.flush();
   }
}
