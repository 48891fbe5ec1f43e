/*
 * Turns an ASN.1 value tree into a DOM document and back, one element per value, recursively in
 * both directions. asnToXml picks the element by the value's class and writes the content as text,
 * hex or nested elements. Four settings held in fields steer that: sub-structure parsing, text
 * guessing for implicitly tagged content, hex line wrapping and OID names. xmlToAsn picks the
 * value class by element name and reads none of those settings. Content is shown as text or nested
 * XML only when reading it back yields the same octets; otherwise it is written as hex, which
 * keeps DER round trips exact.
 */
package net.brirodor.asn.support;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.validation.Schema;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import net.brirodor.asn.AsnException;
import net.brirodor.asn.AsnTag;
import net.brirodor.asn.AsnValue;
import net.brirodor.asn.value.AsnBitString;
import net.brirodor.asn.value.AsnBoolean;
import net.brirodor.asn.value.AsnCharacterString;
import net.brirodor.asn.value.AsnContainerValueBase;
import net.brirodor.asn.value.AsnEnumerated;
import net.brirodor.asn.value.AsnGeneralizedTime;
import net.brirodor.asn.value.AsnInteger;
import net.brirodor.asn.value.AsnNull;
import net.brirodor.asn.value.AsnObjectIdentifier;
import net.brirodor.asn.value.AsnOctetString;
import net.brirodor.asn.value.AsnPrimitiveValue;
import net.brirodor.asn.value.AsnSequence;
import net.brirodor.asn.value.AsnSet;
import net.brirodor.asn.value.AsnTaggedValue;
import net.brirodor.asn.value.AsnUTCTime;
import net.brirodor.util.HexTool;
import net.brirodor.util.xml.XmlSchemaTool;

/**
 * Converts ASN.1 values to and from their XML form (schema AsnXml.xsd): one element per value
 * (sequence, set, tagged, primitive, integer, oid, octetString, utf8String, ...). The conversion keeps
 * every content octet, so XML made from DER gives the same DER back.
 */
public class AsnXml
{
   /** Element names of the character string types, by universal tag number. */
   private static final Map<Integer, String> STRING_ELEMENTS = new HashMap<>();

   /** Attribute values of the tag classes, by tag class. */
   private static final String[] CLASS_NAMES = { "universal", "application", "context", "private" };

   /**
    * These are the same eleven universal tag numbers that AsnTool maps to character strings, so
    * each string value decoded there has an element name here; toValue searches the map by name
    * for the way back.
    */
   static
   {
      STRING_ELEMENTS.put(12, "utf8String");
      STRING_ELEMENTS.put(18, "numericString");
      STRING_ELEMENTS.put(19, "printableString");
      STRING_ELEMENTS.put(20, "t61String");
      STRING_ELEMENTS.put(21, "videotexString");
      STRING_ELEMENTS.put(22, "ia5String");
      STRING_ELEMENTS.put(25, "graphicString");
      STRING_ELEMENTS.put(26, "visibleString");
      STRING_ELEMENTS.put(27, "generalString");
      STRING_ELEMENTS.put(28, "universalString");
      STRING_ELEMENTS.put(30, "bmpString");
   }

   /**
    * Read only by setBinaryContent, when writing XML.
    */
   private boolean mParseSubStructures;

   /**
    * Read only by toElement, for non-universal primitive values.
    */
   private boolean mGuessUnknownPrimitiveTypes;

   /**
    * Zero or less means no wrapping; read only by hex.
    */
   private int mLineWrapLength;

   /**
    * May be null, in which case oid elements get no name attribute.
    */
   private AsnOIDFormatterImpl mOIDFormatter;

   /**
    * Creates a converter that shows no sub-structures, guesses nothing, wraps no lines and names no OIDs.
    */
   public AsnXml()
   {
      super();
   }

   /**
    * Returns the schema of the XML form (AsnXml.xsd next to this class).
    */
   public static Schema getSchema()
   {
      return SchemaHolder.SCHEMA;
   }

   /**
    * Sets whether OCTET STRING and BIT STRING content that is itself one DER value is shown as nested XML.
    */
   public void setParseSubStructures(boolean pParse)
   {
      mParseSubStructures = pParse;
   }

   /**
    * Sets whether implicitly tagged primitive content of printable ASCII is shown as text.
    */
   public void setGuessUnknownPrimitiveTypes(boolean pGuess)
   {
      mGuessUnknownPrimitiveTypes = pGuess;
   }

   /**
    * Sets the line length of hex content in the XML; 0 writes it in one line.
    */
   public void setLargeBinaryContentLineWrapLength(int pLength)
   {
      mLineWrapLength = pLength;
   }

   /**
    * Returns the line length of hex content in the XML (0: no wrapping).
    */
   public int getLargeBinaryContentLineWrapLength()
   {
      return mLineWrapLength;
   }

   /**
    * Sets the formatter whose OID names are written in the "name" attribute of oid elements (null: none).
    */
   public void setOIDFormatter(AsnOIDFormatterImpl pFormatter)
   {
      mOIDFormatter = pFormatter;
   }

   /**
    * Returns the XML form of pValue.
    */
   public Document asnToXml(AsnValue pValue) throws AsnException
   {
      final Document doc = XmlSchemaTool.newDocument(null);
      doc.appendChild(toElement(doc, pValue));
      return doc;
   }

   /**
    * Returns the value of an XML form (names of OIDs are ignored).
    *
    * @throws AsnException if an element holds no valid value
    */
   public AsnValue xmlToAsn(Document pDocument) throws AsnException
   {
      // Reading never looks at the converter's settings, so any instance can read XML written by
      // any other.
      return toValue(pDocument.getDocumentElement());
   }

   private Element toElement(Document pDoc, AsnValue pValue) throws AsnException
   {
      final Element element;
      if (pValue instanceof AsnContainerValueBase)
      {
         // Sequence and set have fixed universal tags and get no tag attributes; every other
         // container is written as tagged, with its class and number.
         element = pDoc.createElement((pValue instanceof AsnSequence) ? "sequence"
               : (pValue instanceof AsnSet) ? "set" : "tagged");
         if (pValue instanceof AsnTaggedValue)
         {
            setTagAttributes(element, pValue.getTag());
         }
         for (AsnValue child : (AsnContainerValueBase) pValue)
         {
            element.appendChild(toElement(pDoc, child));
         }
      }
      else if (pValue instanceof AsnPrimitiveValue)
      {
         element = pDoc.createElement("primitive");
         setTagAttributes(element, pValue.getTag());
         final byte[] content = ((AsnPrimitiveValue) pValue).getBytes();
         // Guessing applies only to non-universal, non-empty content made of printable ASCII
         // 0x20-0x7E; e.g. 41 42 is written as AB with encoding="text". toValue turns that text
         // into UTF-8 bytes, which equal the ASCII bytes, so the octets survive.
         if (mGuessUnknownPrimitiveTypes && (pValue.getTag().getTagClass() != AsnTag.UNIVERSAL)
               && (content.length > 0) && new String(content, StandardCharsets.ISO_8859_1).matches("[\\x20-\\x7E]+"))
         {
            element.setAttribute("encoding", "text");
            element.setTextContent(new String(content, StandardCharsets.US_ASCII));
         }
         else
         {
            element.setTextContent(hex(content));
         }
      }
      else if (pValue instanceof AsnBoolean)
      {
         element = textElement(pDoc, "boolean", String.valueOf(((AsnBoolean) pValue).getValue()));
      }
      else if (pValue instanceof AsnInteger)
      {
         element = textElement(pDoc, "integer", ((AsnInteger) pValue).getValue().toString());
      }
      else if (pValue instanceof AsnEnumerated)
      {
         element = textElement(pDoc, "enumerated", ((AsnEnumerated) pValue).getValue().toString());
      }
      else if (pValue instanceof AsnNull)
      {
         element = pDoc.createElement("null");
      }
      else if (pValue instanceof AsnObjectIdentifier)
      {
         element = textElement(pDoc, "oid", pValue.toString());
         // The name is only an annotation; toValue reads the oid text alone.
         final String name = (mOIDFormatter == null) ? null : mOIDFormatter.nameOf(pValue.toString());
         if (name != null)
         {
            element.setAttribute("name", name);
         }
      }
      else if (pValue instanceof AsnOctetString)
      {
         element = pDoc.createElement("octetString");
         setBinaryContent(pDoc, element, ((AsnOctetString) pValue).getBytes(), true);
      }
      else if (pValue instanceof AsnBitString)
      {
         final AsnBitString bits = (AsnBitString) pValue;
         element = pDoc.createElement("bitString");
         // unusedBits is written only when non-zero, matching toValue's default of 0. Nesting is
         // tried only when no bits are unused, so only whole-octet content can be shown as a
         // value.
         if (bits.getUnusedBits() != 0)
         {
            element.setAttribute("unusedBits", String.valueOf(bits.getUnusedBits()));
         }
         setBinaryContent(pDoc, element, bits.getBytes(), bits.getUnusedBits() == 0);
      }
      else if (pValue instanceof AsnGeneralizedTime)
      {
         element = textElement(pDoc, "generalizedTime", ((AsnGeneralizedTime) pValue).getTimeString());
      }
      else if (pValue instanceof AsnUTCTime)
      {
         element = textElement(pDoc, "utcTime", ((AsnUTCTime) pValue).getTimeString());
      }
      else if (pValue instanceof AsnCharacterString)
      {
         final AsnCharacterString string = (AsnCharacterString) pValue;
         // For values from AsnTool the tag number is always a key of STRING_ELEMENTS, so the
         // element name lookup finds an entry.
         final int type = string.getTag().getTagNumber().getValueAsInt();
         element = pDoc.createElement(STRING_ELEMENTS.get(type));
         final String text = string.getText();
         // Text is written only if every character is legal in XML and encoding the text again
         // with the same type yields identical bytes. Otherwise the raw bytes go out as hex with
         // encoding="hex", which toValue decodes directly.
         if (isXmlText(text) && Arrays.equals(new AsnCharacterString(type, text).getBytes(), string.getBytes()))
         {
            element.setTextContent(text);
         }
         else
         {
            element.setAttribute("encoding", "hex");
            element.setTextContent(hex(string.getBytes()));
         }
      }
      else
      {
         throw new AsnException("cannot convert to XML: " + pValue);
      }
      return element;
   }

   private static Element textElement(Document pDoc, String pName, String pText)
   {
      final Element element = pDoc.createElement(pName);
      element.setTextContent(pText);
      return element;
   }

   private static void setTagAttributes(Element pElement, AsnTag pTag)
   {
      // The class bits shifted down by six index CLASS_NAMES: 0x00, 0x40, 0x80 and 0xC0 give 0 to
      // 3, so CONTEXT_SPECIFIC gives "context"; readTag shifts back by six.
      pElement.setAttribute("class", CLASS_NAMES[pTag.getTagClass() >> 6]);
      pElement.setAttribute("number", String.valueOf(pTag.getTagNumber().getValueAsInt()));
   }

   /**
    * Writes pContent as nested value if allowed and it is one DER value that encodes back exactly, else as hex.
    */
   private void setBinaryContent(Document pDoc, Element pElement, byte[] pContent, boolean pNestingAllowed)
      throws AsnException
   {
      // BER with indefinite length, or content followed by extra bytes, fails the check and stays
      // hex. The exact match matters because toValue rebuilds nested content with AsnTool.encode,
      // so only then do the same octets come back.
      if (mParseSubStructures && pNestingAllowed && (pContent.length > 0))
      {
         try
         {
            final AsnValue nested = AsnTool.decodeOne(pContent);
            if (Arrays.equals(AsnTool.encode(nested), pContent))
            {
               pElement.appendChild(toElement(pDoc, nested));
               return;
            }
         }
         catch (AsnException e)
         {
            // no nested value: shown as hex
         }
      }
      pElement.setTextContent(hex(pContent));
   }

   private String hex(byte[] pContent)
   {
      final String hex = HexTool.encode(pContent);
      // Hex no longer than the wrap length stays on one line.
      if ((mLineWrapLength <= 0) || (hex.length() <= mLineWrapLength))
      {
         return hex;
      }
      final StringBuilder sb = new StringBuilder();
      // Each chunk starts on a new line and a final newline closes the block; e.g. length 4 and
      // hex 0A0B0C give "\n0A0B\n0C\n".
      for (int i = 0; i < hex.length(); i += mLineWrapLength)
      {
         sb.append('\n').append(hex, i, Math.min(hex.length(), i + mLineWrapLength));
      }
      return sb.append('\n').toString();
   }

   /**
    * True if every character of pText may stand in XML text.
    */
   private static boolean isXmlText(String pText)
   {
      // Accepts tab, line feed, carriage return and the XML 1.0 character ranges. Testing code
      // points lets supplementary characters pass whole, while unpaired surrogates in D800-DFFF
      // fail.
      return pText.codePoints().allMatch(c -> (c == 0x9) || (c == 0xA) || (c == 0xD) || ((c >= 0x20) && (c <= 0xD7FF))
            || ((c >= 0xE000) && (c <= 0xFFFD)) || (c >= 0x10000));
   }

   private AsnValue toValue(Element pElement) throws AsnException
   {
      final String name = pElement.getTagName();
      final Element child = firstChildElement(pElement);
      final String text = pElement.getTextContent();
      // Whitespace around a child element is allowed, so indented XML reads fine, but any other
      // text of its own next to a child value is rejected.
      if ((child != null) && !ownText(pElement).isBlank())
      {
         throw new AsnException("<" + name + "> holds both text and a value");
      }
      try
      {
         switch (name)
         {
         case "sequence":
            return fill(new AsnSequence(), pElement);
         case "set":
            return fill(new AsnSet(), pElement);
         case "tagged":
            // A tagged element without a class attribute is read as context-specific; see readTag.
            return fill(new AsnTaggedValue(readTag(pElement)), pElement);
         case "primitive":
            // Content marked encoding="text" is taken as UTF-8 bytes; any other content is read as
            // hex.
            return new AsnPrimitiveValue(readTag(pElement), "text".equals(pElement.getAttribute("encoding"))
                  ? text.getBytes(StandardCharsets.UTF_8) : HexTool.decode(text));
         case "boolean":
            // Only "true" or "1" give true; any other text, empty included, gives false.
            return new AsnBoolean("true".equals(text.trim()) || "1".equals(text.trim()));
         case "integer":
            return new AsnInteger(new BigInteger(text.trim()));
         case "enumerated":
            return new AsnEnumerated(new BigInteger(text.trim()));
         case "null":
            return new AsnNull();
         case "oid":
            return new AsnObjectIdentifier(text.trim());
         case "octetString":
            // A child element is encoded to DER and becomes the octets, the reverse of
            // setBinaryContent's nesting.
            return new AsnOctetString((child != null) ? AsnTool.encode(toValue(child)) : HexTool.decode(text));
         case "bitString":
            final String unused = pElement.getAttribute("unusedBits");
            // A missing unusedBits attribute reads as the empty string and means 0.
            return new AsnBitString((child != null) ? AsnTool.encode(toValue(child)) : HexTool.decode(text),
                  unused.isEmpty() ? 0 : Integer.parseInt(unused));
         case "generalizedTime":
            return new AsnGeneralizedTime(text.trim());
         case "utcTime":
            return new AsnUTCTime(text.trim());
         default:
            // The element name is looked up among the string element names to find its universal
            // tag number.
            for (Map.Entry<Integer, String> entry : STRING_ELEMENTS.entrySet())
            {
               if (entry.getValue().equals(name))
               {
                  return "hex".equals(pElement.getAttribute("encoding"))
                        ? new AsnCharacterString(entry.getKey(), HexTool.decode(text))
                        : new AsnCharacterString(entry.getKey(), text);
               }
            }
            throw new AsnException("unknown element <" + name + ">");
         }
      }
      catch (IllegalArgumentException e)
      {
         // NumberFormatException from BigInteger or parseInt is an IllegalArgumentException too,
         // so bad numbers and unknown tag classes end up as an AsnException naming the element.
         throw new AsnException("invalid <" + name + ">: " + e.getMessage(), e);
      }
   }

   private AsnContainerValueBase fill(AsnContainerValueBase pContainer, Element pElement) throws AsnException
   {
      // Only element children count: text, whitespace and comments between them are skipped, and
      // document order becomes the container's order.
      for (Node node = pElement.getFirstChild(); node != null; node = node.getNextSibling())
      {
         if (node instanceof Element)
         {
            pContainer.add(toValue((Element) node));
         }
      }
      return pContainer;
   }

   private static AsnTag readTag(Element pElement)
   {
      final String tagClass = pElement.getAttribute("class");
      // A missing class attribute means context, so <tagged number="0"> is [0]; a missing number
      // attribute makes parseInt fail, which toValue reports as AsnException.
      final int index = tagClass.isEmpty() ? 2 : Arrays.asList(CLASS_NAMES).indexOf(tagClass);
      if (index < 0)
      {
         throw new IllegalArgumentException("unknown class " + tagClass);
      }
      return new AsnTag(index << 6, Integer.parseInt(pElement.getAttribute("number").trim()));
   }

   /**
    * Returns the text directly inside pElement (not inside its child elements).
    */
   private static String ownText(Element pElement)
   {
      final StringBuilder text = new StringBuilder();
      for (Node node = pElement.getFirstChild(); node != null; node = node.getNextSibling())
      {
         if (node.getNodeType() == Node.TEXT_NODE)
         {
            text.append(node.getNodeValue());
         }
      }
      return text.toString();
   }

   private static Element firstChildElement(Element pElement)
   {
      // Returns the first element child and skips text and comments; toValue uses it to tell
      // nested content from text.
      for (Node node = pElement.getFirstChild(); node != null; node = node.getNextSibling())
      {
         if (node instanceof Element)
         {
            return (Element) node;
         }
      }
      return null;
   }

   /**
    * Loads the schema on first use.
    */
   private static final class SchemaHolder
   {
      /**
       * The JVM initialises this holder on the first access to SCHEMA, so the schema is loaded
       * once and only when getSchema is first called.
       */
      static final Schema SCHEMA = XmlSchemaTool.loadValidClassSchema(AsnXml.class);
   }
}
