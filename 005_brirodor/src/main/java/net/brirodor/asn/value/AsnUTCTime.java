package net.brirodor.asn.value;

import java.text.ParseException;

import org.bouncycastle.asn1.ASN1UTCTime;

import net.brirodor.asn.AsnTag;
import net.brirodor.asn.AsnValue;

/**
 * ASN.1 UTCTime; the time text is kept as given, so it is encoded again unchanged.
 */
public class AsnUTCTime extends AsnValue
{
   private final String mTime;

   /**
    * Creates the value from its text, e.g. "240101120000Z".
    *
    * @throws IllegalArgumentException if the text is no UTCTime
    */
   public AsnUTCTime(String pTime)
   {
      // Unlike GeneralizedTime, no Date is kept. The parse only checks the text.
      try
      {
         // The parsed Date is discarded.
         new ASN1UTCTime(pTime).getDate();
      }
      catch (ParseException | RuntimeException e)
      {
         throw new IllegalArgumentException("invalid UTCTime: " + pTime, e);
      }
      mTime = pTime;
   }

   @Override
   public AsnTag getTag()
   {
      return new AsnTag(AsnTag.UNIVERSAL, 23);
   }

   /**
    * Returns the time text as encoded.
    */
   public String getTimeString()
   {
      return mTime;
   }

   @Override
   public String toString()
   {
      return "UTCTime " + mTime;
   }
}
