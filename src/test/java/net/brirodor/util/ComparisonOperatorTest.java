package net.brirodor.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ComparisonOperatorTest
{
   @Test
   public void comparesValueWithBound()
   {
      assertTrue(ComparisonOperator.GREATER.isTrue(2f, 1f));
      assertFalse(ComparisonOperator.GREATER.isTrue(1f, 1f));
      assertTrue(ComparisonOperator.GREATER_EQUAL.isTrue(1f, 1f));
      assertFalse(ComparisonOperator.GREATER_EQUAL.isTrue(0.5f, 1f));
      assertTrue(ComparisonOperator.SMALLER.isTrue(0.5f, 1f));
      assertFalse(ComparisonOperator.SMALLER.isTrue(1f, 1f));
      assertTrue(ComparisonOperator.SMALLER_EQUAL.isTrue(1f, 1f));
      assertFalse(ComparisonOperator.SMALLER_EQUAL.isTrue(2f, 1f));
   }

   @Test
   public void longTimesDifferingByOneMilliAreDistinguished()
   {
      final long t = 1_700_000_000_000L;
      assertTrue(ComparisonOperator.GREATER.isTrue(t + 1, t));
      assertFalse(ComparisonOperator.SMALLER_EQUAL.isTrue(t + 1, t));
   }
}
