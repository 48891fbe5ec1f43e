/*
 * Loads time filters from a log filter document through LogFilter and checks their bounds on
 * entries built from single common-format lines. Both bounds are inclusive. Time stamps compare as
 * instants, so the offsets of both the entry and the filter text count. Wrapping not-before in
 * f:not turns it into an exclusive upper bound.
 */
package net.brirodor.net.wsal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.brirodor.util.IllegalFormatException;
import net.brirodor.util.filter.Filter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Time filters of a log filter file, read through LogFilter and combined with the shared f:and / f:not.
 */
public class LogFileEntryFilterTimeTest
{
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   /**
    * Writes a log filter document around pBody and loads it through LogFilter.
    */
   private Filter<LogFileEntry> load(String pBody) throws IOException
   {
      final File file = folder.newFile();
      Files.write(file.toPath(), ("<lf:log-filter xmlns:lf=\"http://www.brirodor.net/xml/schema/LogFileEntryFilter\""
            + " xmlns:f=\"http://www.brirodor.net/xml/schema/Filter\">" + pBody + "</lf:log-filter>")
            .getBytes(StandardCharsets.UTF_8));
      final LogFilter logFilter = new LogFilter(file);
      // refresh(true) must report that the document loaded, otherwise getFilter would have nothing
      // to return.
      assertTrue(logFilter.refresh(true));
      return logFilter.getFilter();
   }

   private static LogFileEntry entry(String pTimeStamp)
   {
      // Only the time stamp varies between entries.
      return new LogFileEntry("10.0.0.1 - - [" + pTimeStamp + "] \"GET /index.html HTTP/1.0\" 200 512");
   }

   @Test
   public void andNotBuildsHalfOpenWindowWithInclusiveNotBefore() throws IOException
   {
      final Filter<LogFileEntry> filter = load("<f:and>"
            + "<lf:not-before>2024-05-01T10:00:00Z</lf:not-before>"
            + "<f:not><lf:not-before>2024-05-01T12:00:00Z</lf:not-before></f:not>"
            + "</f:and>");
      assertFalse(filter.accept(entry("01/May/2024:09:59:59 +0000")));
      assertTrue(filter.accept(entry("01/May/2024:10:00:00 +0000")));
      // Exactly at the upper instant the inner not-before matches, so f:not rejects the entry.
      assertFalse(filter.accept(entry("01/May/2024:12:00:00 +0000")));
      // the entry's own zone counts: 12:30 at +0200 is 10:30 UTC
      assertTrue(filter.accept(entry("01/May/2024:12:30:00 +0200")));
   }

   @Test
   public void notAfterIsInclusiveAndHonoursTheOffsetOfItsText() throws IOException
   {
      // 14:00 at +02:00 is 12:00 UTC, so the bound falls exactly on the next entry.
      final Filter<LogFileEntry> filter = load("<lf:not-after>2024-05-01T14:00:00+02:00</lf:not-after>");
      assertTrue(filter.accept(entry("01/May/2024:12:00:00 +0000")));
      assertFalse(filter.accept(entry("01/May/2024:12:00:01 +0000")));
      // A null entry is rejected rather than raising an exception.
      assertFalse(filter.accept(null));
   }

   @Test
   public void textThatIsNoTimeStampIsRejected() throws IOException
   {
      try
      {
         // Text that is not a time stamp must fail while loading, with IllegalFormatException.
         load("<lf:not-after>yesterday</lf:not-after>");
         fail("no time stamp");
      }
      catch (IllegalFormatException e)
      {
         // expected
      }
   }
}
