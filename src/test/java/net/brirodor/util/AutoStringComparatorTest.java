package net.brirodor.util;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;

public class AutoStringComparatorTest
{
   private static String[] sorted(String... pValues)
   {
      AutoStringComparator comparator = new AutoStringComparator();
      for (String value : pValues)
      {
         comparator.train(value);
      }
      String[] copy = pValues.clone();
      Arrays.sort(copy, comparator);
      return copy;
   }

   @Test
   public void numericValuesSortByValue()
   {
      assertArrayEquals(new String[] { "", "-3", "2", "10", " 10.5" }, sorted("10", "2", " 10.5", "", "-3"));
   }

   @Test
   public void oneNonNumericValueMakesAllText()
   {
      assertArrayEquals(new String[] { "10", "2", "x" }, sorted("2", "x", "10"));
   }
}
