package net.brirodor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.NoSuchElementException;

import org.junit.Test;

public class StringTokenizerTest
{
   @Test
   public void everyDelimiterEndsATokenAndPositionsPointIntoTheText()
   {
      String reply = "200 CDDB protocol level: current 6, supported 7";
      StringTokenizer tokenizer = new StringTokenizer(reply, " ,");
      assertEquals(9, tokenizer.getTokenCount());
      assertEquals("6", tokenizer.getToken(5));
      assertEquals("", tokenizer.getToken(6));
      assertEquals("7", tokenizer.getToken(8));
      assertEquals("supported 7", reply.substring(tokenizer.getTokenPos(7)));
   }

   @Test
   public void sequentialReadingAndEmptyText()
   {
      StringTokenizer tokenizer = new StringTokenizer("a=1; b=2", ";");
      assertEquals("a=1", tokenizer.nextToken());
      assertEquals(" b=2", tokenizer.nextToken());
      assertFalse(tokenizer.hasMoreTokens());
      assertEquals(0, new StringTokenizer("", ",").getTokenCount());
   }

   @Test(expected = NoSuchElementException.class)
   public void missingTokenThrows()
   {
      new StringTokenizer("a b", " ").getToken(2);
   }
}
