/*
 * Builds acct v3 accounting files byte by byte in a temporary folder and runs LinuxAcctData over
 * them. A properties settings file names the log directory and a file pattern, and optionally an
 * XML load filter and uid, gid and tty mapping files. The tests cover filtering, name mapping, the
 * counted statistics, and how refreshData treats appended and deleted files. A last test checks
 * that LinuxAcctFileData rejects a record cut short.
 */
package net.brirodor.modules.linuxaccounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import net.brirodor.util.stats.CountedObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Linux process-accounting analyzer: acct v3 files found through a settings file, uid/gid/tty
 * mapping files, an XML load filter and the statistics.
 */
public class LinuxAcctDataTest
{
   private static final int T0 = 1714557600; // 2024-05-01T10:00:00Z

   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   /** One acct v3 record (64 bytes, little endian). */
   static byte[] record(int pFlags, int pTty, int pExit, int pUid, int pGid, int pPid, int pStart, String pCommand)
   {
      // Flags go at byte 0 and version 3 at byte 1, with tty at 2. Ints follow for exit code, uid,
      // gid and pid at 4, 8, 12 and 16, then a constant 1 at 20 and the start time at 24.
      final ByteBuffer buffer = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
      buffer.put((byte) pFlags).put((byte) 3).putShort((short) pTty);
      buffer.putInt(pExit).putInt(pUid).putInt(pGid).putInt(pPid).putInt(1).putInt(pStart);
      buffer.putFloat(250f); // elapsed ticks
      buffer.putShort((short) 100).putShort((short) 20).putShort((short) 512); // user, system, memory
      // Bytes 38 to 47 stay zero. The command starts at 48, so it may be at most 16 ASCII bytes,
      // or put overflows the 64-byte buffer.
      buffer.position(48);
      buffer.put(pCommand.getBytes(StandardCharsets.US_ASCII));
      return buffer.array();
   }

   private File write(String pName, String pText) throws Exception
   {
      final File file = new File(folder.getRoot(), pName);
      Files.write(file.toPath(), pText.getBytes(StandardCharsets.UTF_8));
      return file;
   }

   @Test
   public void settingsLoadFilterMappingsAndStatistics() throws Exception
   {
      final File logs = folder.newFolder("logs");
      final ByteBuffer acct = ByteBuffer.allocate(4 * 64);
      // 0x8801 is 34817, the key that tty.properties names pts/1, so getTTYName finds it below.
      acct.put(record(0, 0x8801, 0, 0, 0, 100, T0, "cron"));
      acct.put(record(LinuxAcctEntry.FLAG_SU, 0x8801, 0, 1000, 100, 101, T0 + 60, "bash"));
      acct.put(record(0, 0, 1, 1000, 100, 102, T0 + 120, "ls"));
      acct.put(record(LinuxAcctEntry.FLAG_FORK, 0, 0, 1000, 100, 103, T0 + 3600, "bash"));
      Files.write(new File(logs, "pacct").toPath(), acct.array());
      // Does not match pacct*, so the log file count stays at 1.
      Files.write(new File(logs, "other.txt").toPath(), new byte[] { 1, 2, 3 });

      write("uid.properties", "0=root\n1000=alice\n");
      write("gid.properties", "0=root\n100=users\n");
      write("tty.properties", "34817=pts/1\n");
      write("load.xml", "<af:acct-filter xmlns:af='http://www.brirodor.net/xml/schema/LinuxAcctEntryFilter'"
            + " xmlns:f='http://www.brirodor.net/xml/schema/Filter'><f:not><af:command matches='cron'/></f:not></af:acct-filter>");
      // A backslash is an escape in the properties format, so Windows paths are written with
      // forward slashes.
      final File settings = write("acct.properties", "log-directory=" + logs.getAbsolutePath().replace('\\', '/') + "\n"
            + "log-files=pacct*\n" + "load-filter=" + new File(folder.getRoot(), "load.xml").getAbsolutePath().replace('\\', '/') + "\n"
            + "uid-mapping=" + new File(folder.getRoot(), "uid.properties").getAbsolutePath().replace('\\', '/') + "\n"
            + "gid-mapping=" + new File(folder.getRoot(), "gid.properties").getAbsolutePath().replace('\\', '/') + "\n"
            + "tty-mapping=" + new File(folder.getRoot(), "tty.properties").getAbsolutePath().replace('\\', '/') + "\n");

      final LinuxAcctData data = new LinuxAcctData(settings);
      data.refreshSettings();
      data.refreshData();
      data.calculateAllInformation();

      assertEquals(1, data.getLogFileCount());
      // The filter keeps every record whose command does not match cron, so three of the four
      // remain.
      assertEquals(3, data.getLoadedEntryCount());
      assertEquals("alice", data.getUserName(1000));
      assertEquals("users", data.getGroupName(100));
      assertEquals("pts/1", data.getTTYName(0x8801));
      // With cron dropped, index 0 is the su-flagged bash record started at T0 + 60.
      final LinuxAcctEntry second = data.getLoadedData().get(0);
      assertEquals("bash", second.getCommand());
      assertTrue(second.isSuperUser());
      assertEquals(T0 + 60, second.getProcessStartTimeSec());

      final LinuxAcctStatistics stats = data.getStatistics();
      assertEquals(2, count(stats.getCommands().getStats(), "bash"));
      assertEquals(1, count(stats.getCommands().getStats(), "ls"));
      assertEquals(0, count(stats.getCommands().getStats(), "cron"));
      // All three kept records have uid 1000; only the ls record has exit code 1.
      assertEquals(3, count(stats.getUserIDs().getStats(), 1000));
      assertEquals(1, count(stats.getExitCodes().getStats(), 1));
      // Kept start times T0 + 60 and T0 + 120 fall in one hour and T0 + 3600 in the next, giving
      // two hourly buckets.
      assertEquals(2, stats.getHourlyStats().getSize());
      // a reset counts the same data again
      stats.reset();
      assertEquals(2, count(stats.getCommands().getStats(), "bash"));
      assertEquals(3, stats.getDailyStats().getTotalCommandCount());
   }

   @Test
   public void recordsAppendedBehindFilteredOnesAreReadOnce() throws Exception
   {
      final File logs = folder.newFolder("logs");
      final File pacct = new File(logs, "pacct");
      Files.write(pacct.toPath(), ByteBuffer.allocate(2 * 64).put(record(0, 0, 0, 0, 0, 100, T0, "cron"))
            .put(record(0, 0, 0, 1000, 100, 101, T0 + 60, "ls")).array());
      write("load.xml", "<af:acct-filter xmlns:af='http://www.brirodor.net/xml/schema/LinuxAcctEntryFilter'"
            + " xmlns:f='http://www.brirodor.net/xml/schema/Filter'><f:not><af:command matches='cron'/></f:not></af:acct-filter>");
      final File settings = write("acct.properties", "log-directory=" + logs.getAbsolutePath().replace('\\', '/') + "\n"
            + "log-files=pacct*\n" + "load-filter=" + new File(folder.getRoot(), "load.xml").getAbsolutePath().replace('\\', '/') + "\n");

      final LinuxAcctData data = new LinuxAcctData(settings);
      data.refreshData();
      // The cron record is dropped by the filter, so only ls is loaded at first.
      assertEquals(1, data.getLoadedEntryCount());
      Files.write(pacct.toPath(), record(0, 0, 0, 1000, 100, 102, T0 + 120, "vi"), StandardOpenOption.APPEND);
      // Moves the modification time 2000 ms forward so it differs from the one seen at the first
      // refresh, even if the append falls in the same second.
      pacct.setLastModified(pacct.lastModified() + 2000);
      data.refreshData();
      // ls and vi: the earlier ls is not loaded a second time, and cron stays filtered.
      assertEquals(2, data.getLoadedEntryCount());
   }

   @Test
   public void removedAccountingFileDropsItsEntries() throws Exception
   {
      final File logs = folder.newFolder("logs");
      Files.write(new File(logs, "pacct").toPath(), record(0, 0, 0, 0, 0, 100, T0, "cron"));
      final File old = new File(logs, "pacct.1");
      Files.write(old.toPath(), record(0, 0, 0, 1000, 100, 101, T0 + 60, "ls"));
      final File settings = write("acct.properties", "log-directory=" + logs.getAbsolutePath().replace('\\', '/') + "\n"
            + "log-files=pacct*\n");

      final LinuxAcctData data = new LinuxAcctData(settings);
      data.refreshData();
      assertEquals(2, data.getLoadedEntryCount());
      assertTrue(old.delete());
      // After pacct.1 is gone, refreshData returns true and that file's ls entry leaves the loaded
      // data.
      assertTrue(data.refreshData());
      assertEquals(1, data.getLoadedEntryCount());
   }

   /**
    * Linear search by equals, so the boxed 1000 matches an Integer counter; a value never counted
    * gives 0, which the cron check relies on.
    */
   private static <T> int count(CountedObject<T>[] pCounters, T pValue)
   {
      for (CountedObject<T> counter : pCounters)
      {
         if (counter.getInstance().equals(pValue))
         {
            return counter.getCount();
         }
      }
      return 0;
   }

   @Test
   public void truncatedRecordFails() throws Exception
   {
      // Room for one full record plus the first 30 bytes of a second.
      final ByteBuffer acct = ByteBuffer.allocate(64 + 30);
      acct.put(record(0, 0, 0, 0, 0, 1, T0, "init"));
      acct.put(record(0, 0, 0, 0, 0, 2, T0, "sh"), 0, 30);
      final LinuxAcctFileData data = new LinuxAcctFileData();
      try
      {
         data.loadFrom(new java.io.ByteArrayInputStream(acct.array()));
         fail("truncated record read");
      }
      catch (IOException expected)
      {
         // The partial tail must raise an IOException with exactly this message rather than be
         // skipped.
         assertEquals("record truncated", expected.getMessage());
      }
   }
}
