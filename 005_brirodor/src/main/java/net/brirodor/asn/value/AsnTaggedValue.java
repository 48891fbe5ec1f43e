package net.brirodor.asn.value;

import net.brirodor.asn.AsnTag;

/**
 * A constructed value with a tag other than SEQUENCE or SET, e.g. [0] EXPLICIT or [1] IMPLICIT SEQUENCE;
 * its children are the decoded contents.
 */
public class AsnTaggedValue extends AsnContainerValueBase
{
   /**
    * Creates an empty constructed value with the given tag.
    */
   public AsnTaggedValue(AsnTag pTag)
   {
      super(pTag);
   }

   @Override
   protected String getTypeName()
   {
      // The tag's own text takes the place of a type name in toString().
      return getTag().toString();
   }
}
