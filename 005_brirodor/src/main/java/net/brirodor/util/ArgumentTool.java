package net.brirodor.util;

/**
 * Checks of method arguments: each method returns the checked value, or throws
 * NullPointerException for a null and IllegalArgumentException for a bad value.
 */
public final class ArgumentTool
{
   private static final String DEFAULT_NAME = "argument";

   private ArgumentTool()
   {
   }

   /**
    * Returns pValue, which must not be null.
    */
   public static <T> T nonNullArgument(T pValue)
   {
      // The message uses the name "argument".
      return nonNullArgument(pValue, DEFAULT_NAME);
   }

   /**
    * Returns pValue, which must not be null; pName names it in the message.
    */
   public static <T> T nonNullArgument(T pValue, String pName)
   {
      if (pValue == null)
      {
         throw new NullPointerException(pName + " may not be null");
      }
      return pValue;
   }

   /**
    * Returns pValue, which must be neither null nor empty.
    */
   public static String nonEmptyString(String pValue)
   {
      return nonEmptyString(pValue, DEFAULT_NAME);
   }

   /**
    * Returns pValue, which must be neither null nor empty; pName names it in the message.
    */
   public static String nonEmptyString(String pValue, String pName)
   {
      // The null check comes first, so a null gives NullPointerException rather than
      // IllegalArgumentException.
      if (nonNullArgument(pValue, pName).isEmpty())
      {
         throw new IllegalArgumentException(pName + " may not be empty");
      }
      return pValue;
   }

   /**
    * Returns pValue unchanged, which must not be null, empty or blank.
    */
   public static String nonEmptyWhenTrimmed(String pValue)
   {
      return nonEmptyWhenTrimmed(pValue, DEFAULT_NAME);
   }

   /**
    * Returns pValue unchanged, which must not be null, empty or blank; pName names it in the message.
    */
   public static String nonEmptyWhenTrimmed(String pValue, String pName)
   {
      // trim() strips only chars up to U+0020. Other Unicode spaces count as content.
      if (nonNullArgument(pValue, pName).trim().isEmpty())
      {
         throw new IllegalArgumentException(pName + " may not be empty or blank");
      }
      // The value is returned untrimmed, unlike nonEmptyWhenTrimmedOrNull.
      return pValue;
   }

   /**
    * Returns pValue trimmed, or null when pValue is null, empty or blank.
    */
   public static String nonEmptyWhenTrimmedOrNull(String pValue)
   {
      final String trimmed = (pValue == null) ? null : pValue.trim();
      // Unlike nonEmptyWhenTrimmed, the trimmed text is returned. For example, " a " gives "a".
      return (trimmed == null || trimmed.isEmpty()) ? null : trimmed;
   }

   /**
    * Tells whether pValue is null or empty.
    */
   public static boolean isNullOrEmpty(String pValue)
   {
      return (pValue == null) || pValue.isEmpty();
   }

   /**
    * Throws IllegalArgumentException with pMessage unless pCondition holds.
    */
   public static void assertTrue(boolean pCondition, String pMessage)
   {
      if (!pCondition)
      {
         throw new IllegalArgumentException(pMessage);
      }
   }

   /**
    * Returns pValue, which must not be negative.
    */
   public static int nonNegativeValue(int pValue)
   {
      return nonNegativeValue(pValue, DEFAULT_NAME);
   }

   /**
    * Returns pValue, which must not be negative; pName names it in the message.
    */
   public static int nonNegativeValue(int pValue, String pName)
   {
      assertTrue(pValue >= 0, pName + " may not be negative: " + pValue);
      return pValue;
   }

   /**
    * Returns pValue, which must not be negative.
    */
   public static long nonNegativeValue(long pValue)
   {
      return nonNegativeValue(pValue, DEFAULT_NAME);
   }

   /**
    * Returns pValue, which must not be negative; pName names it in the message.
    */
   public static long nonNegativeValue(long pValue, String pName)
   {
      assertTrue(pValue >= 0L, pName + " may not be negative: " + pValue);
      return pValue;
   }

   /**
    * Returns pValue, which must be neither negative nor NaN; pName names it in the message.
    */
   public static float nonNegativeValue(float pValue, String pName)
   {
      // NaN fails the comparison, so it is rejected as well.
      assertTrue(pValue >= 0.0f, pName + " may not be negative: " + pValue);
      return pValue;
   }

   /**
    * Returns pValue, which must be neither negative nor NaN; pName names it in the message.
    */
   public static double nonNegativeValue(double pValue, String pName)
   {
      // NaN fails the comparison, so it is rejected as well.
      assertTrue(pValue >= 0.0, pName + " may not be negative: " + pValue);
      return pValue;
   }

   /**
    * Returns pValue, which must be greater than zero; pName names it in the message.
    */
   public static int positiveValue(int pValue, String pName)
   {
      assertTrue(pValue > 0, pName + " must be positive: " + pValue);
      return pValue;
   }

   /**
    * Returns pValue, which must lie between pMin and pMax (both inclusive).
    */
   public static int valueInRange(int pValue, int pMin, int pMax)
   {
      return valueInRange(pValue, pMin, pMax, DEFAULT_NAME);
   }

   /**
    * Returns pValue, which must lie between pMin and pMax (both inclusive); pName names it in the message.
    */
   public static int valueInRange(int pValue, int pMin, int pMax, String pName)
   {
      // The message is built even when the check passes. If pMin is greater than pMax, no value
      // passes.
      assertTrue(pValue >= pMin && pValue <= pMax, outOfRange(pName, pValue, pMin, pMax));
      return pValue;
   }

   /**
    * Returns pValue, which must lie between pMin and pMax (both inclusive).
    */
   public static long valueInRange(long pValue, long pMin, long pMax)
   {
      // This uses the default name "argument".
      assertTrue(pValue >= pMin && pValue <= pMax, outOfRange(DEFAULT_NAME, pValue, pMin, pMax));
      return pValue;
   }

   /**
    * Returns pValue, which must lie between pMin and pMax (both inclusive); pName names it in the message.
    */
   public static float valueInRange(float pValue, float pMin, float pMax, String pName)
   {
      assertTrue(pValue >= pMin && pValue <= pMax, outOfRange(pName, pValue, pMin, pMax));
      return pValue;
   }

   /**
    * Returns pValue, which must lie between pMin and pMax (both inclusive).
    */
   public static double valueInRange(double pValue, double pMin, double pMax)
   {
      return valueInRange(pValue, pMin, pMax, DEFAULT_NAME);
   }

   /**
    * Returns pValue, which must lie between pMin and pMax (both inclusive); pName names it in the message.
    */
   public static double valueInRange(double pValue, double pMin, double pMax, String pName)
   {
      // NaN fails both comparisons, so it is out of range.
      assertTrue(pValue >= pMin && pValue <= pMax, outOfRange(pName, pValue, pMin, pMax));
      return pValue;
   }

   /**
    * Boxed values let one formatter serve the int, long, float and double forms.
    */
   private static String outOfRange(String pName, Object pValue, Object pMin, Object pMax)
   {
      return pName + " must lie in [" + pMin + ", " + pMax + "]: " + pValue;
   }
}
