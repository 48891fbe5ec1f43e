package net.brirodor.asn;

import java.math.BigInteger;

import net.brirodor.asn.value.AsnInteger;

/**
 * The tag of an ASN.1 value: its class (universal, application, context-specific, private) and number.
 */
public final class AsnTag
{
   /** Tag class UNIVERSAL (bits of the identifier octet). */
   public static final int UNIVERSAL = 0x00;

   /** Tag class APPLICATION. */
   public static final int APPLICATION = 0x40;

   /** Tag class CONTEXT-SPECIFIC. */
   public static final int CONTEXT_SPECIFIC = 0x80;

   /** Tag class PRIVATE. */
   public static final int PRIVATE = 0xC0;

   /**
    * Holds the class bits in their identifier-octet position (0x00, 0x40, 0x80, 0xC0), so they can
    * be ORed straight into the first octet.
    */
   private final int mTagClass;

   private final int mNumber;

   /**
    * Creates a tag of class pTagClass (one of the constants) and number pNumber.
    */
   public AsnTag(int pTagClass, int pNumber)
   {
      mTagClass = pTagClass;
      mNumber = pNumber;
   }

   /**
    * Returns the tag class (UNIVERSAL, APPLICATION, CONTEXT_SPECIFIC or PRIVATE).
    */
   public int getTagClass()
   {
      return mTagClass;
   }

   /**
    * Returns the tag number.
    */
   public AsnInteger getTagNumber()
   {
      // A new AsnInteger on every call; the number itself is kept as an int.
      return new AsnInteger(BigInteger.valueOf(mNumber));
   }

   /**
    * True if this is the context-specific tag [pNumber].
    */
   public boolean hasContextSpecificTagValue(int pNumber)
   {
      return (mTagClass == CONTEXT_SPECIFIC) && (mNumber == pNumber);
   }

   /**
    * Returns e.g. "[0]" for context-specific tags, "[APPLICATION 1]" or "[UNIVERSAL 16]".
    */
   @Override
   public String toString()
   {
      // Any class value other than the three named ones prints as UNIVERSAL.
      switch (mTagClass)
      {
      case CONTEXT_SPECIFIC:
         return "[" + mNumber + "]";
      case APPLICATION:
         return "[APPLICATION " + mNumber + "]";
      case PRIVATE:
         return "[PRIVATE " + mNumber + "]";
      default:
         return "[UNIVERSAL " + mNumber + "]";
      }
   }
}
