package net.brirodor.asn.value;

import java.math.BigInteger;

import net.brirodor.asn.AsnTag;
import net.brirodor.asn.AsnValue;

/**
 * Common base of INTEGER and ENUMERATED: a whole number of any size.
 */
public abstract class AsnIntegerValueBase extends AsnValue
{
   private final AsnTag mTag;

   private final BigInteger mValue;

   /**
    * Creates the value with the given universal tag number.
    */
   protected AsnIntegerValueBase(int pUniversalTag, BigInteger pValue)
   {
      mTag = new AsnTag(AsnTag.UNIVERSAL, pUniversalTag);
      mValue = pValue;
   }

   @Override
   public AsnTag getTag()
   {
      return mTag;
   }

   /**
    * Returns the value.
    */
   public BigInteger getValue()
   {
      return mValue;
   }

   /**
    * True if the value fits into an int.
    */
   public boolean isValueAnInt()
   {
      // bitLength leaves out the sign bit. Values from -2^31 to 2^31-1 give at most 31 and pass,
      // while 2^31 gives 32 and fails.
      return mValue.bitLength() < 32;
   }

   /**
    * Returns the value as int; only meaningful if isValueAnInt().
    */
   public int getValueAsInt()
   {
      // intValue keeps only the low 32 bits, so a larger value wraps; e.g. 2^32 + 5 gives 5.
      return mValue.intValue();
   }
}
