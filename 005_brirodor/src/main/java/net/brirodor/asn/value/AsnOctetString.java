package net.brirodor.asn.value;

import net.brirodor.asn.AsnTag;
import net.brirodor.asn.AsnValue;
import net.brirodor.util.HexTool;

/**
 * ASN.1 OCTET STRING; its content is never decoded automatically.
 */
public class AsnOctetString extends AsnValue
{
   private final byte[] mBytes;

   /**
    * Creates the OCTET STRING with the given octets.
    */
   public AsnOctetString(byte[] pBytes)
   {
      // The octets are copied here and in getBytes(), so outside code cannot change the stored
      // octets.
      mBytes = pBytes.clone();
   }

   @Override
   public AsnTag getTag()
   {
      return new AsnTag(AsnTag.UNIVERSAL, 4);
   }

   /**
    * Returns the octets.
    */
   public byte[] getBytes()
   {
      return mBytes.clone();
   }

   @Override
   public String toString()
   {
      return "OCTET STRING " + HexTool.encode(mBytes);
   }
}
