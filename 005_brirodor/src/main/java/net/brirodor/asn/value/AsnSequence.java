package net.brirodor.asn.value;

import net.brirodor.asn.AsnTag;

/**
 * ASN.1 SEQUENCE (and SEQUENCE OF).
 */
public class AsnSequence extends AsnContainerValueBase
{
   /**
    * Creates an empty SEQUENCE.
    */
   public AsnSequence()
   {
      // Universal tag 16 is shared by SEQUENCE and SEQUENCE OF, so the two are not told apart.
      super(new AsnTag(AsnTag.UNIVERSAL, 16));
   }

   @Override
   protected String getTypeName()
   {
      return "SEQUENCE";
   }
}
