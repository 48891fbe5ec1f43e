package net.brirodor.asn.value;

import net.brirodor.asn.AsnTag;
import net.brirodor.asn.AsnValue;

/**
 * ASN.1 BOOLEAN.
 */
public class AsnBoolean extends AsnValue
{
   private final boolean mValue;

   /**
    * Creates the BOOLEAN with the given value.
    */
   public AsnBoolean(boolean pValue)
   {
      mValue = pValue;
   }

   @Override
   public AsnTag getTag()
   {
      // Universal tag 1 is BOOLEAN. A new tag object is built on each call.
      return new AsnTag(AsnTag.UNIVERSAL, 1);
   }

   /**
    * Returns the value.
    */
   public boolean getValue()
   {
      return mValue;
   }

   @Override
   public String toString()
   {
      return "BOOLEAN " + mValue;
   }
}
