package net.brirodor.gui.action.text;

import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.text.JTextComponent;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Re-indents XML text (two spaces per level). Works on the selection, or on the whole text when
 * nothing is selected; text that is not well-formed XML is an error.
 */
public class EditFormatXmlAction extends EditAction
{
   private static final long serialVersionUID = 1L;

   /**
    * Creates the action for the given text component.
    */
   public EditFormatXmlAction(JTextComponent pTarget)
   {
      super(false, pTarget);
   }

   @Override
   protected boolean performEdit(StringBuilder pText, boolean pSelectionExists, int pCaret)
      throws Exception
   {
      // An XML declaration must come first, so leading whitespace would fail the parse; the check
      // for "<?xml" below relies on the trimmed text.
      String lText = pText.toString().trim();
      DocumentBuilderFactory lFactory = DocumentBuilderFactory.newInstance();
      lFactory.setNamespaceAware(true);
      // External entities and external DTDs are not loaded, so parsing the editor text reads no
      // other files or URLs.
      lFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      lFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      lFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Document lDoc = lFactory.newDocumentBuilder().parse(new InputSource(new StringReader(lText)));
      // Without this, the old indentation would remain as text nodes and the serializer's new line
      // breaks would be added on top of it.
      removeWhitespaceText(lDoc.getDocumentElement());

      Transformer lOut = TransformerFactory.newInstance().newTransformer();
      lOut.setOutputProperty(OutputKeys.INDENT, "yes");
      // Apache-specific property read by the JDK's built-in transformer; other transformers may
      // ignore it.
      lOut.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      // the declaration is copied by hand: the serializer puts no line break after it
      lOut.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter lWriter = new StringWriter();
      lOut.transform(new DOMSource(lDoc), new StreamResult(lWriter));

      // Swing documents use "\n" line breaks, so CRLF from the serializer is folded.
      String lResult = lWriter.toString().replace("\r\n", "\n").trim();
      if (lText.startsWith("<?xml"))
      {
         // Copies the declaration as typed, e.g. "<?xml version="1.0"?><a/>" becomes the
         // declaration, a line break, then "<a/>".
         lResult = lText.substring(0, lText.indexOf("?>") + 2) + "\n" + lResult;
      }
      pText.replace(0, pText.length(), lResult);
      return true;
   }

   /**
    * Drops the whitespace-only text nodes (the old indentation) below pNode.
    */
   private static void removeWhitespaceText(Node pNode)
   {
      Node lChild = pNode.getFirstChild();
      while (lChild != null)
      {
         // The next sibling is taken before removeChild detaches the current node.
         Node lNext = lChild.getNextSibling();
         // Only text nodes that are all whitespace are dropped; text with content, comments and
         // CDATA are kept and recursed into.
         if (lChild.getNodeType() == Node.TEXT_NODE && lChild.getNodeValue().isBlank())
         {
            pNode.removeChild(lChild);
         }
         else
         {
            removeWhitespaceText(lChild);
         }
         lChild = lNext;
      }
   }
}
