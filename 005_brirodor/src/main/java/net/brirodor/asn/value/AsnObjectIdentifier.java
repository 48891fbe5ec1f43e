package net.brirodor.asn.value;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import net.brirodor.asn.AsnOIDValueInfo;
import net.brirodor.asn.AsnTag;
import net.brirodor.asn.AsnValue;

/**
 * ASN.1 OBJECT IDENTIFIER; toString() gives the dotted form.
 */
public class AsnObjectIdentifier extends AsnValue implements AsnOIDValueInfo
{
   private final ASN1ObjectIdentifier mOid;

   /**
    * Creates the OID from its dotted form (e.g. "1.3.6.1.5.5.7.48.1").
    *
    * @throws IllegalArgumentException if pDotted is no valid OID
    */
   public AsnObjectIdentifier(String pDotted)
   {
      // Only the library object is kept. toString() reads the dotted form back from it.
      mOid = new ASN1ObjectIdentifier(pDotted);
   }

   @Override
   public AsnTag getTag()
   {
      return new AsnTag(AsnTag.UNIVERSAL, 6);
   }

   @Override
   public String toString()
   {
      // Unlike the other values, this has no type-name prefix, only the dotted digits.
      return mOid.getId();
   }
}
