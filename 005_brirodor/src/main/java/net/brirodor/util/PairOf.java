package net.brirodor.util;

/**
 * A pair of two values of the same type.
 */
public class PairOf<T> extends Pair<T, T>
{
   /**
    * Creates the pair; null values are allowed.
    */
   public PairOf(T pFirst, T pSecond)
   {
      // Equality compares classes, so this never equals a Pair holding the same values.
      super(pFirst, pSecond);
   }
}
