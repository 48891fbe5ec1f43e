package net.brirodor.asn;

/**
 * An ASN.1 value: the supertype of all value classes of net.brirodor.asn.value.
 */
public abstract class AsnValue
{
   /**
    * Returns the tag (class and number) the value is encoded with.
    */
   public abstract AsnTag getTag();
}
