package net.brirodor.asn.value;

import net.brirodor.asn.AsnTag;

/**
 * ASN.1 SET (and SET OF); the children keep the order they were added or decoded in.
 */
public class AsnSet extends AsnContainerValueBase
{
   /**
    * Creates an empty SET.
    */
   public AsnSet()
   {
      // Universal tag 17. The children are not sorted, so they keep the order of the add() calls.
      super(new AsnTag(AsnTag.UNIVERSAL, 17));
   }

   @Override
   protected String getTypeName()
   {
      return "SET";
   }
}
