package net.brirodor.asn.support;

import net.brirodor.asn.AsnTag;
import net.brirodor.asn.AsnValue;
import net.brirodor.asn.value.AsnTaggedValue;

/**
 * Builds tagged ASN.1 values.
 */
public final class AsnTaggedValueTool
{
   private AsnTaggedValueTool()
   {
   }

   /**
    * Returns [pNumber] EXPLICIT pContent: a constructed context-specific value holding pContent.
    */
   public static AsnValue newContextSpecificTaggedValue(int pNumber, AsnValue pContent)
   {
      // The explicit form comes from the container: the tag is written constructed, with the full
      // encoding of pContent inside.
      final AsnTaggedValue tagged = new AsnTaggedValue(new AsnTag(AsnTag.CONTEXT_SPECIFIC, pNumber));
      tagged.add(pContent);
      return tagged;
   }
}
