package net.brirodor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Iterator;

import org.junit.Test;

public class OrderedHashMapTest
{
   @Test
   public void keepsInsertionOrderAndIndexesAfterRemove()
   {
      OrderedHashMap<String, Integer> map = new OrderedHashMap<>();
      map.put("c", 3);
      map.put("a", 1);
      map.put("b", 2);
      assertEquals(Integer.valueOf(3), map.put("c", 30));   // known key keeps its place

      assertEquals(Integer.valueOf(1), map.remove("a"));
      assertNull(map.remove("a"));
      assertEquals(2, map.size());
      assertEquals(Integer.valueOf(30), map.get(0));
      assertEquals(Integer.valueOf(2), map.get(1));
      assertFalse(map.containsKey("a"));

      map.put("a", 4);
      Iterator<Integer> values = map.valueIterator();
      assertEquals(Integer.valueOf(30), values.next());
      assertEquals(Integer.valueOf(2), values.next());
      assertEquals(Integer.valueOf(4), values.next());
      assertFalse(values.hasNext());
      assertEquals(Integer.valueOf(4), map.get(2));
   }
}
