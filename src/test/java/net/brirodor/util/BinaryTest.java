package net.brirodor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BinaryTest
{
   @Test
   public void equalityFollowsTheBytes()
   {
      final Binary a = new Binary(new byte[] { 1, 2, 3 });
      final Binary b = new Binary(new byte[] { 1, 2, 3 });
      assertEquals(a, b);
      assertEquals(a.hashCode(), b.hashCode());
      assertTrue(a.isEquivalent(b));
      assertNotEquals(a, new Binary(new byte[] { 1, 2, 4 }));
      assertNotEquals(new Binary(), new Binary(new byte[0]));
   }

   @Test
   public void duplicateAndAssignCopyTheBytes()
   {
      final byte[] bytes = { 1, 2, 3 };
      final Binary original = new Binary(bytes);
      final Binary copy = original.duplicate();
      final Binary assigned = new Binary();
      assigned.assign(original);

      bytes[0] = 9;

      assertEquals(9, original.getBytes()[0]);
      assertEquals(1, copy.getBytes()[0]);
      assertEquals(1, assigned.getBytes()[0]);
      assertFalse(copy.isReset());
   }
}
