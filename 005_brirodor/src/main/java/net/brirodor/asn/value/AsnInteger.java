package net.brirodor.asn.value;

import java.math.BigInteger;

/**
 * ASN.1 INTEGER.
 */
public class AsnInteger extends AsnIntegerValueBase
{
   /**
    * Creates the INTEGER with the given value.
    */
   public AsnInteger(BigInteger pValue)
   {
      // Universal tag 2 is INTEGER.
      super(2, pValue);
   }

   /**
    * Returns the value (same as getValue()).
    */
   public BigInteger getBigValue()
   {
      return getValue();
   }

   @Override
   public String toString()
   {
      return "INTEGER " + getValue();
   }
}
