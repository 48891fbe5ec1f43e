/*
 * Tests the web access-log analyzer. A properties file written to a temporary folder tells LogData
 * which directory and file pattern to read, plus optional load and search-engine filter files. The
 * full flow is construct, refreshSettings, refreshData, then calculateAllInformation before
 * statistics are read, though some tests rely on refreshData alone. Lower-level tests parse text
 * with LogFileData directly and feed entries to AccessStats. Counted statistics come back as
 * CountedObject arrays and are looked up through count.
 */
package net.brirodor.net.wsal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.brirodor.util.stats.CountedObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The web access-log analyzer: common and combined lines, the DNS table beside the log, an XML
 * load filter, statistics and visits.
 */
public class LogDataTest
{
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   /**
    * Writes pText as UTF-8 to pName inside pDir and returns the file, so tests can use it in
    * settings.
    */
   private File write(File pDir, String pName, String pText) throws Exception
   {
      final File file = new File(pDir, pName);
      Files.write(file.toPath(), pText.getBytes(StandardCharsets.UTF_8));
      return file;
   }

   /**
    * Searches linearly and returns 0 when no counter holds pValue, so an absent value and a zero
    * count look the same.
    */
   private static <T> int count(CountedObject<T>[] pCounters, T pValue)
   {
      for (CountedObject<T> counter : pCounters)
      {
         // Equality is on the boxed value. A status code passed as the literal 200 becomes an
         // Integer and must match the stored instances.
         if (counter.getInstance().equals(pValue))
         {
            return counter.getCount();
         }
      }
      return 0;
   }

   @Test
   public void logsAreLoadedFilteredAndCounted() throws Exception
   {
      final File logs = folder.newFolder("logs");
      // The first and fourth lines use common format. The second and third are combined format,
      // with referer and user agent.
      write(logs, "access.log",
            "10.0.0.1 - - [01/May/2024:10:00:00 +0000] \"GET /index.html HTTP/1.1\" 200 512\n"
            + "10.0.0.1 - - [01/May/2024:10:05:00 +0000] \"GET /about.html HTTP/1.1\" 200 100"
            + " \"http://www.search.example/find?q=brirodor+tools\" \"Mozilla/5.0 (X11; Linux x86_64)\"\n"
            + "10.0.0.2 - bob [02/May/2024:11:00:00 +0000] \"POST /form HTTP/1.0\" 404 0 \"-\" \"curl/8.0\"\n"
            + "10.0.0.3 - - [02/May/2024:12:00:00 +0000] \"GET /robots.txt HTTP/1.1\" 200 20\n");
      write(logs, "access.log.dns", "10.0.0.1: host1.example.com\n10.0.0.2: mail.other.org\n");
      // The load filter drops requests for /robots.txt, so only the first three lines are kept.
      final File filter = write(folder.getRoot(), "load.xml",
            "<lf:log-filter xmlns:lf='http://www.brirodor.net/xml/schema/LogFileEntryFilter'"
            + " xmlns:f='http://www.brirodor.net/xml/schema/Filter'><f:not><lf:request-path>/robots.txt</lf:request-path></f:not></lf:log-filter>");
      // Backslashes are escape characters in properties files, so Windows paths are written with
      // forward slashes.
      final File settings = write(folder.getRoot(), "wsal.properties",
            "log-directory=" + logs.getAbsolutePath().replace('\\', '/') + "\nlog-files=*.log\n"
            + "load-filter=" + filter.getAbsolutePath().replace('\\', '/') + "\n");

      final LogData data = new LogData(settings);
      data.refreshSettings();
      data.refreshData();
      data.calculateAllInformation();

      assertEquals(1, data.getLogFileCount());
      assertEquals(3, data.getLoadedEntryCount());
      // Index 1 is the second log line, which shows the loaded entries keep file order after
      // filtering.
      final LogFileEntry combined = data.getLoadedData().get(1);
      assertTrue(combined.isCombinedFormat());
      assertFalse(data.getLoadedData().get(0).isCombinedFormat());
      assertEquals("host1.example.com", combined.getHostName());
      assertEquals("www.search.example", combined.getRefererHost());

      final LogStatistics stats = data.getStatistics();
      assertEquals(2, count(stats.getHostNames().getStats(), "host1.example.com"));
      // mail.other.org is the only host under org.
      assertEquals(1, count(stats.getHostTLDs().getStats(), "org"));
      assertEquals(2, count(stats.getStatusCodes().getStats(), 200));
      assertEquals(1, count(stats.getStatusCodes().getStats(), 404));
      assertEquals(1, count(stats.getRequestMethods().getStats(), "POST"));
      assertEquals(1, count(stats.getAuthUsers().getStats(), "bob"));
      // The hits fall on two calendar days.
      assertEquals(2, stats.getDailyStats().getSize());
      // one visitor on May 1st (two hits), one on May 2nd
      assertEquals(2, stats.getDailyVisits().getSize());
      // Three hits over two visits give 1.5.
      assertEquals(1.5, stats.getDailyVisits().getAverageHits(), 0.001);
   }

   @Test
   public void badLogFileIsLeftOutAndTheOthersAreAnalysed() throws Exception
   {
      final File logs = folder.newFolder("logs");
      write(logs, "a.log", "10.0.0.1 - - [01/May/2024:10:00:00 +0000] \"GET / HTTP/1.1\" 200 5\n");
      // The unparseable file is dropped as a whole, and the good file still loads.
      write(logs, "b.log", "this is no log line\n");
      final File settings = write(folder.getRoot(), "wsal.properties",
            "log-directory=" + logs.getAbsolutePath().replace('\\', '/') + "\nlog-files=*.log\n");
      final LogData data = new LogData(settings);
      data.refreshSettings();
      data.refreshData();
      assertEquals(1, data.getLogFileCount());
      assertEquals(1, data.getLoadedEntryCount());
   }

   @Test
   public void removedLogFileDropsItsEntries() throws Exception
   {
      final File logs = folder.newFolder("logs");
      write(logs, "a.log", "10.0.0.1 - - [01/May/2024:10:00:00 +0000] \"GET / HTTP/1.1\" 200 5\n");
      final File b = write(logs, "b.log", "10.0.0.2 - - [01/May/2024:11:00:00 +0000] \"GET / HTTP/1.1\" 200 5\n");
      final File settings = write(folder.getRoot(), "wsal.properties",
            "log-directory=" + logs.getAbsolutePath().replace('\\', '/') + "\nlog-files=*.log\n");
      final LogData data = new LogData(settings);
      // No refreshSettings call here. refreshData on its own must still load both files.
      data.refreshData();
      assertEquals(2, data.getLoadedEntryCount());
      assertTrue(b.delete());
      // refreshData must report true, since the set of files changed, and must drop b.log's entry.
      assertTrue(data.refreshData());
      assertEquals(1, data.getLoadedEntryCount());
   }

   @Test
   public void undecodableSearchIsSkipped() throws Exception
   {
      final File logs = folder.newFolder("logs");
      // The first query ends in a % with no hex digits after it, so it cannot be URL-decoded and
      // is skipped. The second decodes + to a space.
      write(logs, "access.log",
            "10.0.0.1 - - [01/May/2024:10:00:00 +0000] \"GET / HTTP/1.1\" 200 5"
            + " \"http://www.search.example/find?q=100%\" \"curl/8.0\"\n"
            + "10.0.0.2 - - [01/May/2024:10:05:00 +0000] \"GET / HTTP/1.1\" 200 5"
            + " \"http://www.search.example/find?q=brirodor+tools\" \"curl/8.0\"\n");
      // Referers whose host matches this filter count as search engines, and their queries are
      // collected.
      final File engines = write(folder.getRoot(), "engines.xml",
            "<lf:log-filter xmlns:lf='http://www.brirodor.net/xml/schema/LogFileEntryFilter'>"
            + "<lf:referer-host>www.search.example</lf:referer-host></lf:log-filter>");
      final File settings = write(folder.getRoot(), "wsal.properties",
            "log-directory=" + logs.getAbsolutePath().replace('\\', '/') + "\nlog-files=*.log\n"
            + "search-engine-filter=" + engines.getAbsolutePath().replace('\\', '/') + "\n");
      final LogData data = new LogData(settings);
      data.refreshData();
      assertEquals(1, count(data.getStatistics().getSearches().getStats(), "brirodor tools"));
   }

   @Test
   public void missingResponseSizeCountsNoBytes() throws Exception
   {
      final LogFileData data = new LogFileData();
      data.loadFrom(new StringReader("10.0.0.1 - - [01/May/2024:10:00:00 +0000] \"GET / HTTP/1.1\" 200 5120\n"
            + "10.0.0.1 - - [01/May/2024:10:01:00 +0000] \"GET / HTTP/1.1\" 304 -\n"));
      final AccessStats stats = new AccessStats();
      for (LogFileEntry entry : data.getEntries())
      {
         stats.registerHit(entry);
      }
      assertEquals(5120, stats.getTotalTrafficByteCount());
   }

   @Test
   public void badLogLineStopsLoadWithLineNumber() throws Exception
   {
      final LogFileData data = new LogFileData();
      try
      {
         data.loadFrom(new StringReader("10.0.0.1 - - [01/May/2024:10:00:00 +0000] \"GET / HTTP/1.1\" 200 5\n"
               + "this is no log line\n"), null, null);
         fail("bad line accepted");
      }
      catch (IOException expected)
      {
         assertTrue(expected.getMessage(), expected.getMessage().startsWith("line 2: "));
      }
   }
}
