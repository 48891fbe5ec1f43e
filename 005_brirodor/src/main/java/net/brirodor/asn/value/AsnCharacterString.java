package net.brirodor.asn.value;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import net.brirodor.asn.AsnTag;
import net.brirodor.asn.AsnValue;

/**
 * One of the ASN.1 character string types (UTF8String 12, NumericString 18, PrintableString 19,
 * T61String 20, VideotexString 21, IA5String 22, GraphicString 25, VisibleString 26,
 * GeneralString 27, UniversalString 28, BMPString 30), kept as its content octets.
 */
public class AsnCharacterString extends AsnValue
{
   private final int mType;

   private final byte[] mContent;

   /**
    * Creates the string of universal tag pType from its content octets.
    */
   public AsnCharacterString(int pType, byte[] pContent)
   {
      mType = pType;
      mContent = pContent.clone();
   }

   /**
    * Creates the string of universal tag pType from text, in the type's character encoding
    * (UTF-8, UTF-16BE for BMPString, UTF-32BE for UniversalString, else one octet per character).
    */
   public AsnCharacterString(int pType, String pText)
   {
      // The text is encoded first, and the other constructor then copies the resulting octets.
      this(pType, pText.getBytes(charsetOf(pType)));
   }

   @Override
   public AsnTag getTag()
   {
      return new AsnTag(AsnTag.UNIVERSAL, mType);
   }

   /**
    * Returns the content octets.
    */
   public byte[] getBytes()
   {
      return mContent.clone();
   }

   /**
    * Returns the content as text, in the type's character encoding.
    */
   public String getText()
   {
      // The same charset is used as for encoding, so text from the String constructor comes back
      // unchanged when that charset can represent it.
      return new String(mContent, charsetOf(mType));
   }

   @Override
   public String toString()
   {
      return getTag() + " \"" + getText() + "\"";
   }

   /**
    * Maps a universal tag number to the charset of its content. Every tag not listed, including
    * IA5String and PrintableString, uses ISO-8859-1, one octet per character.
    */
   private static Charset charsetOf(int pType)
   {
      switch (pType)
      {
      case 12:
         return StandardCharsets.UTF_8;
      case 28:
         // UTF-32BE has no StandardCharsets constant, so it is looked up by name.
         return Charset.forName("UTF-32BE");
      case 30:
         return StandardCharsets.UTF_16BE;
      default:
         return StandardCharsets.ISO_8859_1;
      }
   }
}
