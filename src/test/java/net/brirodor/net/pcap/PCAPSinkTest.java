/*
 * Feeds a ten-packet PCAP file through PacketProcessorBase into two sinks. One splits the packets
 * over numbered files by size, and the other gathers bandwidth statistics and saves them as XML,
 * CSV and PNG. The split files are read back together as one multi-file source to show that no
 * packet is lost or reordered. The saved XML is reloaded through BandwidthStatisticsXmlHelper to
 * check it round-trips.
 */
package net.brirodor.net.pcap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import net.brirodor.net.stats.BandwidthStatistics;
import net.brirodor.net.stats.BandwidthStatisticsImpl;
import net.brirodor.net.stats.BandwidthStatisticsXmlHelper;
import net.brirodor.packet.support.PacketProcessorBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PCAP sinks: splitting over several files and bandwidth statistics as XML, CSV and PNG.
 */
public class PCAPSinkTest
{
   /**
    * Reuses PCAPFileTest's base instant so both classes build files on the same time axis.
    */
   private static final long T0 = PCAPFileTest.T0;

   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   /** Ten 100-byte frames, one every 30 s. */
   private File sample() throws Exception
   {
      final long[] times = new long[10];
      final byte[][] frames = new byte[10][];
      for (int i = 0; i < 10; i++)
      {
         times[i] = T0 + i * 30000L;
         // 66 payload bytes plus 14 Ethernet bytes and 20 IPv4 bytes gives the 100-byte frames
         // named above.
         frames[i] = PcapTestData.frame(new int[] { 10, 0, 0, 1 }, new int[] { 10, 0, 0, 2 }, 6, 66);
      }
      final File file = folder.newFile();
      PcapTestData.write(file, times, frames);
      return file;
   }

   @Test
   public void multiFileSinkSplitsBySizeAndKeepsAllPackets() throws Exception
   {
      final File dir = folder.newFolder();
      // 24 header + 4 x (16 + 100) = 488 bytes fit; the fifth packet starts a new file
      final PacketProcessorBase split = new PacketProcessorBase(new PCAPPacketSourceSingleFile(sample()),
            new PCAPPacketSinkMultiFile(dir, "part", "pcap", null, 500, false));
      split.processAllAvailablePackets();
      split.close();
      // Ten packets at four per file give 4 + 4 + 2, so three files.
      assertEquals(3, dir.listFiles().length);
      // The first file takes the plain base name, and later files add -1, -2 before the extension.
      final File[] parts = { new File(dir, "part.pcap"), new File(dir, "part-1.pcap"), new File(dir, "part-2.pcap") };
      // 24 + 4 × 116 = 488, which is under the 500-byte limit given to the sink.
      assertEquals(24 + 4 * 116, parts[0].length());
      final PCAPLoader loader = new PCAPLoader(new PCAPPacketSourceMultiFile(parts));
      loader.processAllAvailablePackets();
      assertEquals(10, loader.getPackets().size());
      // The tenth packet keeps the last time stamp, so reading the parts in order reproduces the
      // original sequence.
      assertEquals(T0 + 9 * 30000L, loader.getPackets().get(9).getDataAs(PCAPPacketData.class)
            .getPacketHeader().getTimeStampJavaMillis());
   }

   @Test
   public void bandwidthSinkSavesXmlCsvAndPng() throws Exception
   {
      final File xml = new File(folder.getRoot(), "bw.xml");
      final File csv = new File(folder.getRoot(), "bw.csv");
      final File png = new File(folder.getRoot(), "bw.png");
      // One-minute intervals starting at T0.
      final PCAPPacketSinkBandwidthStats sink = new PCAPPacketSinkBandwidthStats(new BandwidthStatisticsImpl(T0, 60000L));
      sink.setXmlFile(xml);
      sink.setCsvFile(csv);
      sink.setPngFile(png);
      final PacketProcessorBase stats = new PacketProcessorBase(new PCAPPacketSourceSingleFile(sample()), sink);
      stats.processAllAvailablePackets();
      stats.close();

      final BandwidthStatistics result = sink.getStats();
      assertEquals(10, result.getPacketCount());
      assertEquals(1000, result.getOctetCount());
      // Packets at 0 to 270 s fall into five one-minute intervals of two packets each. The first
      // interval therefore holds 2 × 100 = 200 octets.
      assertEquals(5, result.getIntervals().size());
      assertEquals(200, result.getIntervals().get(0).getOctetCount());

      final BandwidthStatisticsImpl loaded = BandwidthStatisticsXmlHelper.loadFrom(xml);
      assertEquals(5, loaded.getIntervals().size());
      assertEquals(1000, loaded.getOctetCount());
      assertEquals(60000L, loaded.getIntervalLength());

      final String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
      // The CSV must have at least as many lines as there are intervals. Splitting on \r?\n
      // accepts either line ending.
      assertTrue(text, text.split("\r?\n").length >= 5);
      final BufferedImage image = ImageIO.read(png);
      // Checks the PNG decodes and has the 800-pixel width that the sink draws.
      assertEquals(800, image.getWidth());
   }
}
