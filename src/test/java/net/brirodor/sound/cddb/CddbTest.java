package net.brirodor.sound.cddb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import net.brirodor.stubs.cddb.CddbServer;

/**
 * Computes CDDB disc ids, caches entries, and queries and reads entries from the CDDB replacement of stubs/ on
 * 127.0.0.1.
 */
public class CddbTest
{
   /** Two tracks starting at 2 s and 240 s, disc end at 300 s. */
   private static final int[] TOC = {150, 18000, 22500};

   private static File folder() throws Exception
   {
      // A fresh folder for each call, so tests never see each other's entries.
      final File lFolder = Files.createTempDirectory("cddb").toFile();
      lFolder.deleteOnExit();
      return lFolder;
   }

   /** An entry for TOC with two track titles. */
   private static CddbEntry entry() throws Exception
   {
      final CddbEntry lEntry = new CddbEntry("rock", new CddbFingerprint(new CdromToc(TOC)), "The Band / Live Album");
      lEntry.setDiscYear(1999);
      lEntry.setTrackTitle(0, "Opening");
      lEntry.setTrackTitle(1, "Second");
      return lEntry;
   }

   @Test
   public void computesDiscId() throws Exception
   {
      // digit sums of 2 s and 240 s: 2 + 6; 300 s - 2 s = 298 = 0x12a; 2 tracks
      final CddbFingerprint lFingerprint = new CddbFingerprint(new CdromToc(TOC));
      assertEquals("08012a02", lFingerprint.getDiscId().toString());
      // Disc id, track count, the start frames of both tracks, then the disc length in seconds:
      // 22500 frames / 75 = 300.
      assertEquals("08012a02 2 150 18000 300", lFingerprint.format());
      // Parsing the formatted text yields an equal fingerprint.
      assertEquals(lFingerprint, new CddbFingerprint(lFingerprint.format()));
   }

   @Test
   public void truncatedFingerprintIsAFormatError() throws Exception
   {
      try
      {
         // Only the disc id, with no track count or offsets, must raise CddbFormatException.
         new CddbFingerprint("08012a02");
         fail("parsed a fingerprint without tracks");
      }
      catch (CddbFormatException e)
      {
         // expected
      }
   }

   @Test
   public void computesDiscIdOfDiscWhoseFirstTrackStartsLater() throws Exception
   {
      // digit sums of 32 s, 266 s, 533 s and 800 s: 5 + 14 + 11 + 8 = 0x26; 1600 s - 32 s = 1568 = 0x620; 4 tracks
      final CddbFingerprint lFingerprint = new CddbFingerprint(new CdromToc(new int[] {2400, 20000, 40000, 60000, 120000}));
      assertEquals("26062004", lFingerprint.getDiscId().toString());
   }

   @Test
   public void cachesEntries() throws Exception
   {
      final File lFolder = folder();
      final CddbCache lCache = new CddbCache(lFolder.getPath());
      lCache.putEntry(entry());
      // The cache stores each entry as a file named by its disc id, inside a folder named by its
      // category.
      assertTrue(new File(lFolder, "rock/08012a02").isFile());

      // The lookup uses only the id, with no category.
      final CddbEntry lRead = lCache.getEntry(new CddbId("08012a02"));
      assertEquals("rock", lRead.getCategory());
      assertEquals("Live Album", lRead.getDiscTitle());
      assertEquals("Second", lRead.getTrackTitle(1));
      // Track offsets are restored from the stored entry, here the 18000 frames of the second
      // track.
      assertEquals(18000, lRead.getTrackFrameOffset(1));
      try
      {
         // An id with no cached entry raises CddbException.
         lCache.getEntry(new CddbId("01020304"));
         fail("found a missing entry");
      }
      catch (CddbException e)
      {
         // expected
      }
   }

   @Test
   public void queriesAndReadsFromServer() throws Exception
   {
      final File lFolder = folder();
      new CddbCache(lFolder.getPath()).putEntry(entry());
      // Port 0 lets the server take any free port, which getPort reports. The try block closes the
      // server even when an assertion fails.
      try (CddbServer lServer = new CddbServer(lFolder, 0))
      {
         final CddbProtocolHandler lHandler = new CddbProtocolHandler("127.0.0.1", lServer.getPort());
         lHandler.connect();
         lHandler.setProtocolLevel(6);
         // After setProtocolLevel(6), the first level reported is 6.
         assertEquals(6, lHandler.getProtocolLevels()[0]);
         assertEquals(1, lHandler.getCategories().getSize());
         assertEquals("rock", lHandler.getCategories().getEntry(0));
         final CddbFingerprint lFingerprint = new CddbFingerprint(new CdromToc(TOC));
         // The server computes the same disc id as the local fingerprint.
         assertEquals(lFingerprint.getDiscId(), lHandler.getDiscId(lFingerprint));

         final CddbQueryResult[] lResults = lHandler.query(lFingerprint);
         assertEquals(1, lResults.length);
         assertEquals("rock", lResults[0].getCategory());
         assertEquals("The Band / Live Album", lResults[0].getTitle());

         final CddbEntry lEntry = lHandler.read(lResults[0]);
         // The stored title "The Band / Live Album" is split at " / " into artist and disc title.
         assertEquals("The Band", lEntry.getDiscArtist());
         assertEquals("Opening", lEntry.getTrackTitle(0));
         assertEquals(1999, lEntry.getDiscYear());

         // A table of contents with nothing cached gives an empty array, not an exception.
         assertEquals(0, lHandler.query(new CddbFingerprint(new CdromToc(new int[] {150, 9000}))).length);
         lHandler.disconnect();
      }
   }

   @Test
   public void reportsErrorStatus() throws Exception
   {
      try (CddbServer lServer = new CddbServer(folder(), 0))
      {
         final CddbProtocolHandler lHandler = new CddbProtocolHandler("127.0.0.1", lServer.getPort());
         lHandler.connect();
         try
         {
            // Reading an entry the empty server folder lacks fails with a CddbRemoteException
            // whose message includes the status 401.
            lHandler.read(new CddbQueryResult("rock", new CddbId("08012a02"), "missing"));
            fail("read a missing entry");
         }
         catch (CddbRemoteException e)
         {
            assertTrue(e.getMessage(), e.getMessage().contains(": 401 =>"));
         }
         lHandler.disconnect();
      }
   }
}
