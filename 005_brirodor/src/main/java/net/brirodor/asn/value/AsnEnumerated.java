package net.brirodor.asn.value;

import java.math.BigInteger;

/**
 * ASN.1 ENUMERATED.
 */
public class AsnEnumerated extends AsnIntegerValueBase
{
   /**
    * Creates the ENUMERATED with the given value.
    */
   public AsnEnumerated(BigInteger pValue)
   {
      // Universal tag 10 is ENUMERATED.
      super(10, pValue);
   }

   @Override
   public String toString()
   {
      return "ENUMERATED " + getValue();
   }
}
