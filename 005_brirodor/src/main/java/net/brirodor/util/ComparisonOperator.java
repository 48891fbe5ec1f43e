package net.brirodor.util;

/**
 * Order comparison of a value with a bound: "value OP bound".
 */
public enum ComparisonOperator
{
   /** value &gt; bound */
   GREATER,
   /** value &gt;= bound */
   GREATER_EQUAL,
   /** value &lt; bound */
   SMALLER,
   /** value &lt;= bound */
   SMALLER_EQUAL;

   /**
    * Returns whether pValue OP pBound holds.
    */
   public boolean isTrue(float pValue, float pBound)
   {
      // Float.compare puts NaN above every value and -0.0 below 0.0, unlike the < and > operators.
      return holds(Float.compare(pValue, pBound));
   }

   /**
    * Returns whether pValue OP pBound holds, exactly for long values such as times in millis.
    */
   public boolean isTrue(long pValue, long pBound)
   {
      return holds(Long.compare(pValue, pBound));
   }

   private boolean holds(int pnComparison)
   {
      switch (this)
      {
         case GREATER:
            return pnComparison > 0;
         case GREATER_EQUAL:
            return pnComparison >= 0;
         case SMALLER:
            return pnComparison < 0;
         default:
            // SMALLER_EQUAL, the only constant left.
            return pnComparison <= 0;
      }
   }
}
