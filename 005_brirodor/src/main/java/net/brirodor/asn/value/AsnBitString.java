package net.brirodor.asn.value;

import net.brirodor.asn.AsnTag;
import net.brirodor.asn.AsnValue;
import net.brirodor.util.HexTool;

/**
 * ASN.1 BIT STRING: the bit octets and the number of unused bits in the last octet.
 */
public class AsnBitString extends AsnValue
{
   private final byte[] mBytes;

   private final int mUnusedBits;

   /**
    * Creates the BIT STRING from its octets and the count of unused bits (0..7) in the last one.
    */
   public AsnBitString(byte[] pBytes, int pUnusedBits)
   {
      // The octets are copied, so later changes to the caller's array do not alter this value.
      mBytes = pBytes.clone();
      mUnusedBits = pUnusedBits;
   }

   @Override
   public AsnTag getTag()
   {
      return new AsnTag(AsnTag.UNIVERSAL, 3);
   }

   /**
    * Returns the bit octets, without the leading unused-bits octet of the encoding.
    */
   public byte[] getBytes()
   {
      // Returns a copy, so callers cannot change the stored octets.
      return mBytes.clone();
   }

   /**
    * Returns the number of unused bits in the last octet.
    */
   public int getUnusedBits()
   {
      return mUnusedBits;
   }

   @Override
   public String toString()
   {
      // The unused-bits note is shown only when the count is not 0.
      return "BIT STRING " + HexTool.encode(mBytes) + ((mUnusedBits == 0) ? "" : " (" + mUnusedBits + " unused bits)");
   }
}
