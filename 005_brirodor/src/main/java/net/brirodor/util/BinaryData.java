package net.brirodor.util;

/**
 * Read access to a block of bytes.
 */
public interface BinaryData
{
   /**
    * Returns true if pOther holds the same bytes as this object.
    */
   boolean isEquivalent(BinaryData pOther);
}
