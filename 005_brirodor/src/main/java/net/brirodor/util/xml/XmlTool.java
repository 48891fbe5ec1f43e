package net.brirodor.util.xml;

import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import net.brirodor.util.DateTool;

/**
 * DOM navigation, escaping and file comment helpers.
 */
public final class XmlTool
{
   /**
    * Only static helpers; never instantiated.
    */
   private XmlTool()
   {
   }

   /**
    * Returns the first child element, or null.
    */
   public static Element getFirstChildElement(Element pElement)
   {
      return nextElement(pElement.getFirstChild(), null);
   }

   /**
    * Returns the first child element with the given local name, or null.
    */
   public static Element getFirstChildElement(Element pElement, String pLocalName)
   {
      return nextElement(pElement.getFirstChild(), pLocalName);
   }

   /**
    * Returns the last child element, or null.
    */
   public static Element getLastChildElement(Element pElement)
   {
      return previousElement(pElement.getLastChild());
   }

   /**
    * Returns the previous sibling element, or null.
    */
   public static Element getPreviousSiblingElement(Element pElement)
   {
      return previousElement(pElement.getPreviousSibling());
   }

   /**
    * Returns the next sibling element, or null.
    */
   public static Element getNextSiblingElement(Element pElement)
   {
      return nextElement(pElement.getNextSibling(), null);
   }

   /**
    * Returns the next sibling element with the given local name, or null.
    */
   public static Element getNextSiblingElement(Element pElement, String pLocalName)
   {
      return nextElement(pElement.getNextSibling(), pLocalName);
   }

   /**
    * Returns the next sibling element with the same local name as the given one, or null.
    */
   public static Element getNextSiblingElementWithSameName(Element pElement)
   {
      return nextElement(pElement.getNextSibling(), localName(pElement));
   }

   /**
    * Swaps the element with its neighbouring sibling element of the same name (the previous one
    * if pTowardsStart); false if there is no such neighbour.
    */
   public static boolean moveElement(Element pElement, boolean pTowardsStart)
   {
      // The direct neighbouring element is taken whatever its name. A differently named neighbour
      // stops the move instead of being skipped over.
      final Element other = pTowardsStart ? getPreviousSiblingElement(pElement) : getNextSiblingElement(pElement);
      if ((other == null) || !localName(other).equals(localName(pElement)))
      {
         return false;
      }
      final Node parent = pElement.getParentNode();
      if (pTowardsStart)
      {
         // insertBefore moves the node. In both directions, text that lay between the two elements
         // ends up after the one that is now second.
         parent.insertBefore(pElement, other);
      }
      else
      {
         parent.insertBefore(other, pElement);
      }
      return true;
   }

   /**
    * Removes the whitespace-only text nodes between the child elements, in the whole subtree.
    * Text of elements without child elements is kept.
    */
   public static void removeIgnorableWhitespace(Element pElement)
   {
      // An element with no child elements keeps its text, even if it is only whitespace, e.g. <a>
      // </a>.
      if (getFirstChildElement(pElement) == null)
      {
         return;
      }
      Node child = pElement.getFirstChild();
      while (child != null)
      {
         // Taken before any removal, because a removed node no longer links to its siblings.
         final Node next = child.getNextSibling();
         // Only plain text nodes are removed; CDATA sections and comments stay.
         if ((child.getNodeType() == Node.TEXT_NODE) && child.getNodeValue().trim().isEmpty())
         {
            pElement.removeChild(child);
         }
         else if (child instanceof Element)
         {
            removeIgnorableWhitespace((Element) child);
         }
         child = next;
      }
   }

   /**
    * Escapes the XML special characters &amp;, &lt;, &gt;, &quot; and ' (as &amp;#39;, which HTML
    * understands too).
    */
   public static String encode(String pText)
   {
      // 16 characters of headroom for entity expansion; the builder grows beyond that if needed.
      // Null text throws.
      final StringBuilder result = new StringBuilder(pText.length() + 16);
      for (int i = 0; i < pText.length(); i++)
      {
         final char c = pText.charAt(i);
         switch (c)
         {
            case '&':
               result.append("&amp;");
               break;
            case '<':
               result.append("&lt;");
               break;
            case '>':
               result.append("&gt;");
               break;
            case '"':
               result.append("&quot;");
               break;
            case '\'':
               result.append("&#39;");
               break;
            default:
               result.append(c);
         }
      }
      return result.toString();
   }

   /**
    * Replaces the five predefined entities and numeric character references by their characters;
    * unknown references are kept as they are.
    */
   public static String decode(String pXmlText)
   {
      final StringBuilder result = new StringBuilder(pXmlText.length());
      int pos = 0;
      while (pos < pXmlText.length())
      {
         final char c = pXmlText.charAt(pos);
         // The next ';' may belong to a later reference. If the text up to it is not a reference,
         // only the '&' is copied and scanning goes on, so "a & b &lt;" gives "a & b <".
         final int end = (c == '&') ? pXmlText.indexOf(';', pos) : -1;
         final String replacement = (end > pos) ? resolveReference(pXmlText.substring(pos + 1, end)) : null;
         if (replacement == null)
         {
            result.append(c);
            pos++;
         }
         else
         {
            result.append(replacement);
            // Replacements are not scanned again: "&amp;lt;" gives "&lt;", not "<".
            pos = end + 1;
         }
      }
      return result.toString();
   }

   /**
    * Returns the text of the header comment of a file: type, schema, version, author, date and
    * the given comment, one per line.
    */
   public static String getXmlFileHeader(String pUser, String pComment, String pTypeName, String pSchemaFile,
         String pVersion)
   {
      // Local time at the moment of the call, so two headers can differ.
      final String date = DateTool.format("yyyy-MM-dd HH:mm:ss", new Date());
      // Starts and ends with a line break so the fields stand on their own lines inside the
      // comment.
      return "\n   " + pTypeName + "\n   schema:  " + pSchemaFile + " (version " + pVersion + ")\n   author:  "
            + pUser + "\n   created: " + date + "\n   " + pComment + "\n";
   }

   /**
    * Returns the text of the end-of-file comment.
    */
   public static String getEOFComment()
   {
      return " end of file ";
   }

   private static String localName(Element pElement)
   {
      final String name = pElement.getLocalName();
      // elements made with createElement (DOM level 1) have no local name
      return (name != null) ? name : pElement.getTagName();
   }

   private static Element nextElement(Node pStart, String pLocalName)
   {
      for (Node node = pStart; node != null; node = node.getNextSibling())
      {
         // A null name matches any element.
         if ((node instanceof Element) && ((pLocalName == null) || pLocalName.equals(localName((Element) node))))
         {
            return (Element) node;
         }
      }
      return null;
   }

   private static Element previousElement(Node pStart)
   {
      for (Node node = pStart; node != null; node = node.getPreviousSibling())
      {
         if (node instanceof Element)
         {
            return (Element) node;
         }
      }
      return null;
   }

   private static String resolveReference(String pName)
   {
      switch (pName)
      {
         case "amp":
            return "&";
         case "lt":
            return "<";
         case "gt":
            return ">";
         case "quot":
            return "\"";
         case "apos":
            return "'";
         default:
            try
            {
               // Checked before plain "#", because "#x41" would otherwise go to the decimal
               // branch, fail, and be kept unresolved.
               if (pName.startsWith("#x") || pName.startsWith("#X"))
               {
                  // NumberFormatException and the out-of-range error of Character.toChars are both
                  // IllegalArgumentExceptions, so one catch covers them. A missing number ("&#;")
                  // is kept as well.
                  return new String(Character.toChars(Integer.parseInt(pName.substring(2), 16)));
               }
               if (pName.startsWith("#"))
               {
                  return new String(Character.toChars(Integer.parseInt(pName.substring(1))));
               }
            }
            catch (IllegalArgumentException e)
            {
               // not a valid reference: kept as it is
            }
            return null;
      }
   }
}
