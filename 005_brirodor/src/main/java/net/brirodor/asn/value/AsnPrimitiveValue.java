package net.brirodor.asn.value;

import net.brirodor.asn.AsnTag;
import net.brirodor.asn.AsnValue;
import net.brirodor.util.HexTool;

/**
 * A primitive value kept as tag and raw content octets, e.g. [0] IMPLICIT NULL or an implicitly
 * tagged string.
 */
public class AsnPrimitiveValue extends AsnValue
{
   private final AsnTag mTag;

   private final byte[] mContent;

   /**
    * Creates the value from its tag and content octets.
    */
   public AsnPrimitiveValue(AsnTag pTag, byte[] pContent)
   {
      mTag = pTag;
      // The tag is kept as given. Only the content octets are copied, here and in getBytes().
      mContent = pContent.clone();
   }

   @Override
   public AsnTag getTag()
   {
      return mTag;
   }

   /**
    * Returns the content octets.
    */
   public byte[] getBytes()
   {
      return mContent.clone();
   }

   @Override
   public String toString()
   {
      // Prints the tag's own text, then the content in hex.
      return mTag + " " + HexTool.encode(mContent);
   }
}
