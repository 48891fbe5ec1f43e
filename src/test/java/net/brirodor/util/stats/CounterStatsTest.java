package net.brirodor.util.stats;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CounterStatsTest
{
   @Test
   public void countsAndSortsByFrequency()
   {
      CounterStats<String> stats = new CounterStats<>();
      stats.count("a");
      stats.count("b", 3);
      stats.count("c");
      assertEquals(2, stats.count("a").getCount());

      CountedObject<String>[] sorted = stats.getStats();
      assertEquals(3, stats.getSize());
      assertEquals(6L, stats.getTotalCount());
      assertEquals("b", sorted[0].getInstance());
      assertEquals("a", sorted[1].getInstance());
      assertEquals("c", sorted[2].getInstance());
   }

   @Test
   public void resetKeepsObjectsClearDropsThem()
   {
      CounterStats<String> stats = new CounterStats<>();
      stats.count("a", 2);
      stats.reset();
      assertEquals(1, stats.getSize());
      assertEquals(0L, stats.getTotalCount());
      assertEquals(1, stats.count("a").getCount());
      stats.clear();
      assertEquals(0, stats.getSize());
   }
}
