package net.brirodor.util.lang;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MessageTest
{
   @Test
   public void formatsTextFromTheHostsBundle()
   {
      assertEquals("3 frames differ in track 7", new Message(MessageTest.class, "frames").format(3, "7"));
      // without arguments the text is not run through MessageFormat, so the quote stays
      assertEquals("It's done", new Message(MessageTest.class, "done").format());
   }

   @Test
   public void missingKeyOrBundleGivesTheKey()
   {
      assertEquals("no.such.key", new Message(MessageTest.class, "no.such.key").format("x"));
      assertEquals("done", new Message(String.class, "done").format());
   }
}
