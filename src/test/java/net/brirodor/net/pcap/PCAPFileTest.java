/*
 * Writes a three-packet Ethernet PCAP file with PcapTestData into a fresh temporary folder and
 * reads it back along several paths. It reads with PCAPInputStream from a file and from a stream
 * that gives few bytes per read, and loads with PCAPLoader, which decodes frames into Packets with
 * IP attributes. It dumps those Packets to XML with PCAPDumper and filters them through XML
 * filters that FilterXmlHelper builds with PCAPPacketFilterFactory. Each test calls sample() for
 * its own copy of the file. The filter tests encode results as one accept flag per packet, in file
 * order.
 */
package net.brirodor.net.pcap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import net.brirodor.net.ip.PacketAttributeIPFrame;
import net.brirodor.packet.Packet;
import net.brirodor.util.filter.Filter;
import net.brirodor.util.filter.FilterXmlHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

/**
 * PCAP files: write, read back, load with decoded frames, XML dump, XML filters.
 */
public class PCAPFileTest
{
   /**
    * Base time, also used by PCAPSinkTest. Here the packets sit at T0, T0 plus one minute and T0
    * plus two minutes.
    */
   static final long T0 = 1714557600000L; // 2024-05-01T10:00:00Z

   /**
    * JUnit creates a new folder for each test and deletes it afterwards, so files never leak
    * between tests.
    */
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   /** Three packets 10.0.0.1 -> 10.0.0.2 (TCP), 10.0.0.3 -> 10.0.0.2 (UDP), 10.0.0.1 -> 10.0.0.4 (ICMP). */
   File sample() throws IOException
   {
      final File file = folder.newFile();
      // Protocols 6, 17 and 1 are TCP, UDP and ICMP, with 10, 20 and 30 payload bytes. Each frame
      // is 14 Ethernet plus 20 IPv4 bytes plus payload, so the sizes are 44, 54 and 64.
      PcapTestData.write(file, new long[] { T0, T0 + 60000, T0 + 120000 }, new byte[][] {
         PcapTestData.frame(new int[] { 10, 0, 0, 1 }, new int[] { 10, 0, 0, 2 }, 6, 10),
         PcapTestData.frame(new int[] { 10, 0, 0, 3 }, new int[] { 10, 0, 0, 2 }, 17, 20),
         PcapTestData.frame(new int[] { 10, 0, 0, 1 }, new int[] { 10, 0, 0, 4 }, 1, 30) });
      return file;
   }

   @Test
   public void writtenFileReadsBack() throws IOException
   {
      final PCAPInputStream in = new PCAPInputStream(sample());
      try
      {
         // In the PCAP global header, link type 1 is Ethernet, which PcapTestData's frames are.
         assertEquals(1L, in.getGlobalHeader().getDataLinkLayerType());
         final PCAPPacketData first = in.readNextPacket();
         assertEquals(T0, first.getPacketHeader().getTimeStampJavaMillis());
         // 44 is 14 header bytes plus 20 IP bytes plus 10 payload bytes. It shows getSize returns
         // the captured frame length without the record header.
         assertEquals(44, first.getSize());
         // Skips the second packet so the third can be checked for size.
         in.readNextPacket();
         assertEquals(64, in.readNextPacket().getSize());
         // After three records the stream must report the end instead of trying another read.
         assertTrue(!in.hasMorePackets());
      }
      finally
      {
         in.close();
      }
   }

   @Test
   public void streamGivingFewOctetsPerReadReadsBack() throws IOException
   {
      // like a pipe: three octets per read, none reported as available
      final PCAPInputStream in = new PCAPInputStream(new ByteArrayInputStream(Files.readAllBytes(sample().toPath()))
      {
         @Override
         public synchronized int read(byte[] pTarget, int pOffset, int pLength)
         {
            // Caps each read at 3 octets, so the reader has to loop over partial reads to fill
            // every header and frame.
            return super.read(pTarget, pOffset, Math.min(pLength, 3));
         }

         @Override
         public synchronized int available()
         {
            // Reporting nothing available checks that the reader does not use available() to
            // decide whether data remains.
            return 0;
         }
      });
      assertEquals(44, in.readNextPacket().getSize());
      // The middle record's time stamp shows record boundaries stay aligned after many short
      // reads.
      assertEquals(T0 + 60000, in.readNextPacket().getPacketHeader().getTimeStampJavaMillis());
      assertEquals(64, in.readNextPacket().getSize());
   }

   @Test
   public void loaderDecodesEthernetAndIP() throws Exception
   {
      final PCAPLoader loader = new PCAPLoader(sample());
      loader.processAllAvailablePackets();
      // Closes the loader before inspecting it. The loaded packet list must stay usable after
      // close.
      loader.close();
      assertEquals(3, loader.getPackets().size());
      final Packet second = loader.getPackets().get(1);
      final PacketAttributeIPFrame ip = (PacketAttributeIPFrame) second.getAttributeAs("IP", PacketAttributeIPFrame.class);
      assertEquals("10.0.0.3", ip.getFrame().getSourceAddress().toString());
      // Protocol 17 (UDP) confirms the attribute decoded the second frame, not the first.
      assertEquals(17, ip.getFrame().getProtocol());
   }

   @Test
   public void dumpWritesOnePacketElementEach() throws Exception
   {
      final PCAPLoader loader = new PCAPLoader(sample());
      loader.processAllAvailablePackets();
      final StringWriter text = new StringWriter();
      final PCAPDumper dumper = new PCAPDumper(text);
      for (Packet packet : loader.getPackets())
      {
         dumper.dumpPacket(packet);
      }
      dumper.close();
      final String xml = text.toString();
      assertTrue(xml, xml.contains("<packet index=\"1\""));
      assertTrue(xml, xml.contains("src-ip=\"10.0.0.3\" dst-ip=\"10.0.0.2\" ip-proto="));
      assertTrue(xml, xml.contains("src-mac="));
      // The summary count is checked only after dumper.close(), and it must equal the three dumped
      // packets.
      assertTrue(xml, xml.contains("<total packets=\"3\"/>"));
      assertTrue(xml, xml.contains("xmlns=\"" + PCAPDump.XML_SCHEMA_NAMESPACE + "\""));
   }

   /**
    * Wraps pBody in a root element whose default namespace is the PCAP filter namespace, with the
    * shared Filter namespace on prefix f. Bare elements are therefore packet filters and f:
    * elements are the generic combinators.
    */
   private Filter<Packet> filter(String pBody) throws IOException, SAXException
   {
      final String xml = "<packet-filter xmlns='" + PCAPPacketFilter.NAMESPACE
            + "' xmlns:f='http://www.brirodor.net/xml/schema/Filter'>" + pBody + "</packet-filter>";
      return FilterXmlHelper.createFilter(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
            new PCAPPacketFilterFactory());
   }

   /**
    * Loads a fresh sample and returns one character per packet, for example "101" when the first
    * and third packets are accepted.
    */
   private String accepted(Filter<Packet> pFilter) throws Exception
   {
      final PCAPLoader loader = new PCAPLoader(sample());
      loader.processAllAvailablePackets();
      final StringBuilder result = new StringBuilder();
      for (Packet packet : loader.getPackets())
      {
         result.append(pFilter.accept(packet) ? '1' : '0');
      }
      return result.toString();
   }

   @Test
   public void xmlFiltersSelectByTimeAddressAndProtocol() throws Exception
   {
      // The instant in these two filters is T0 plus one minute, the second packet's time.
      // not-after accepts packets one and two, and not-before accepts packets two and three, so
      // both bounds are inclusive.
      assertEquals("110", accepted(filter("<not-after>2024-05-01T10:01:00Z</not-after>")));
      assertEquals("011", accepted(filter("<not-before>2024-05-01T10:01:00Z</not-before>")));
      assertEquals("101", accepted(filter("<src-ip>10.0.0.1</src-ip>")));
      assertEquals("110", accepted(filter("<dst-ip>10.0.0.2</dst-ip>")));
      // Every frame from PcapTestData carries the same source MAC, so all three match.
      assertEquals("111", accepted(filter("<src-mac>02:00:00:00:00:01</src-mac>")));
      assertEquals("010", accepted(filter("<f:and><valid-ip/><f:not><src-ip>10.0.0.1</src-ip></f:not></f:and>")));
   }

   @Test
   public void malformedFilterXmlIsRejected() throws Exception
   {
      // The first body has an unknown element (valid instead of valid-ip), and the second is not
      // well-formed XML. Both must fail with SAXException instead of yielding a filter.
      for (String body : Arrays.asList("<src-ip>10.0.0.1</src-ip><valid/>", "<src-ip>10.0.0.1"))
      {
         try
         {
            filter(body);
            fail("accepted: " + body);
         }
         catch (SAXException expected)
         {
            // rejected
         }
      }
   }

   @Test
   public void truncatedRecordFails() throws Exception
   {
      final byte[] bytes = Files.readAllBytes(sample().toPath());
      // Cutting 5 bytes truncates only the third record's frame. The first two records read fully,
      // while the third must raise EOFException instead of returning short data.
      final PCAPInputStream in = new PCAPInputStream(new ByteArrayInputStream(Arrays.copyOf(bytes, bytes.length - 5)));
      in.readNextPacket();
      in.readNextPacket();
      try
      {
         in.readNextPacket();
         fail("truncated record read");
      }
      catch (EOFException expected)
      {
         // premature end of file
      }
   }
}
