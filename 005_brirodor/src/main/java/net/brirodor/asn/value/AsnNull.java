/*
 * Represents the ASN.1 NULL value, which carries no content and prints simply as NULL.
 */
package net.brirodor.asn.value;

import net.brirodor.asn.AsnTag;
import net.brirodor.asn.AsnValue;

/**
 * ASN.1 NULL.
 */
public class AsnNull extends AsnValue
{
   /**
    * Creates the NULL value.
    */
   public AsnNull()
   {
      super();
   }

   @Override
   public AsnTag getTag()
   {
      // A new universal tag 5 object is built on each call.
      return new AsnTag(AsnTag.UNIVERSAL, 5);
   }

   @Override
   public String toString()
   {
      return "NULL";
   }
}
