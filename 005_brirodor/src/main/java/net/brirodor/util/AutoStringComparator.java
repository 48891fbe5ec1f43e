package net.brirodor.util;

import java.math.BigDecimal;
import java.util.Comparator;

/**
 * Compares strings as numbers or as text, whichever fits the values it was trained with: when every non-blank
 * trained value is a number, numbers are compared by value (blank or non-numeric values first), otherwise all
 * values are compared as text. Without training the order is text order; null comes first.
 */
public class AutoStringComparator implements Comparator<String>
{
   private boolean trained;
   /**
    * Starts true and can only turn false, so one non-numeric trained value makes every later
    * comparison textual.
    */
   private boolean numeric = true;

   /**
    * Learns from pValue whether the values are numeric; null and blank values do not count.
    */
   public void train(String pValue)
   {
      if ((pValue != null) && !pValue.isBlank())
      {
         trained = true;
         // The &= keeps numeric false once any trained value fails to parse.
         numeric &= (toNumber(pValue) != null);
      }
   }

   @Override
   public int compare(String pFirst, String pSecond)
   {
      if (trained && numeric)
      {
         final BigDecimal first = toNumber(pFirst);
         final BigDecimal second = toNumber(pSecond);
         if ((first != null) && (second != null))
         {
            // BigDecimal.compareTo ignores scale, so "1.0" and "1" compare equal.
            return first.compareTo(second);
         }
         // Exactly one side is a number; the other (null, blank or text) sorts first.
         if ((first != null) || (second != null))
         {
            return (first == null) ? -1 : 1;
         }
      }
      // Text order, with null before any string and two nulls equal.
      if ((pFirst == null) || (pSecond == null))
      {
         return (pFirst == pSecond) ? 0 : ((pFirst == null) ? -1 : 1);
      }
      return pFirst.compareTo(pSecond);
   }

   /**
    * Returns the number pValue stands for (surrounding blanks ignored), or null.
    */
   private static BigDecimal toNumber(String pValue)
   {
      try
      {
         return (pValue == null) ? null : new BigDecimal(pValue.trim());
      }
      catch (NumberFormatException e)
      {
         return null;
      }
   }
}
