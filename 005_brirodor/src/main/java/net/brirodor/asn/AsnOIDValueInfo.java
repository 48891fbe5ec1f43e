package net.brirodor.asn;

/**
 * An object identifier; toString() gives the plain dotted form (e.g. "2.5.4.3").
 */
public interface AsnOIDValueInfo
{
   /**
    * Returns the dotted form of the object identifier.
    */
   @Override
   String toString();
}
