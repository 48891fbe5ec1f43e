package net.brirodor.asn.value;

import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1GeneralizedTime;

import net.brirodor.asn.AsnTag;
import net.brirodor.asn.AsnValue;

/**
 * ASN.1 GeneralizedTime; the time text is kept as given, so it is encoded again unchanged.
 */
public class AsnGeneralizedTime extends AsnValue
{
   private final String mTime;

   private final Date mDate;

   /**
    * Creates the value from its text, e.g. "20240101120000Z" or "20240101120000.5Z".
    *
    * @throws IllegalArgumentException if the text is no GeneralizedTime
    */
   public AsnGeneralizedTime(String pTime)
   {
      mTime = pTime;
      // The parser is used only to check the text and get the Date. The text itself, not the
      // parsed form, is what gets kept.
      try
      {
         mDate = new ASN1GeneralizedTime(pTime).getDate();
      }
      catch (ParseException | RuntimeException e)
      {
         // Both ParseException and runtime errors from the parser become one unchecked exception.
         throw new IllegalArgumentException("invalid GeneralizedTime: " + pTime, e);
      }
   }

   @Override
   public AsnTag getTag()
   {
      return new AsnTag(AsnTag.UNIVERSAL, 24);
   }

   /**
    * Returns the time.
    */
   public Date getValue()
   {
      // Date is mutable, so a copy is returned.
      return new Date(mDate.getTime());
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
      return "GeneralizedTime " + mTime;
   }
}
