package net.brirodor.util;

import java.util.Objects;

/**
 * Two values kept together; equal when both values are equal.
 */
public class Pair<A, B>
{
   private final A mFirst;
   private final B mSecond;

   /**
    * Creates the pair; null values are allowed.
    */
   public Pair(A pFirst, B pSecond)
   {
      mFirst = pFirst;
      mSecond = pSecond;
   }

   /**
    * Returns the first value.
    */
   public A getFirst()
   {
      return mFirst;
   }

   /**
    * Returns the second value.
    */
   public B getSecond()
   {
      return mSecond;
   }

   @Override
   public boolean equals(Object pOther)
   {
      if (pOther == this)
      {
         return true;
      }
      // getClass rather than instanceof: a PairOf("a", "b") is not equal to a Pair("a", "b"),
      // which keeps equals symmetric for subclasses.
      if ((pOther == null) || (pOther.getClass() != getClass()))
      {
         return false;
      }
      final Pair<?, ?> other = (Pair<?, ?>) pOther;
      return Objects.equals(mFirst, other.mFirst) && Objects.equals(mSecond, other.mSecond);
   }

   @Override
   public int hashCode()
   {
      // Objects.hash accepts null values, matching the null-tolerant comparison in equals.
      return Objects.hash(mFirst, mSecond);
   }

   /**
    * Returns e.g. "(a, b)".
    */
   @Override
   public String toString()
   {
      return "(" + mFirst + ", " + mSecond + ")";
   }
}
