/*
 * Decodes test frames with EthernetFrameImpl and IPFrameImpl. It checks the addresses, frame type,
 * payload offset and length, the IPv4 header fields, and whether a frame is valid, including an
 * IEEE 802.3 frame and an IPv4 header whose checksum no longer matches.
 */
package net.brirodor.net.ip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.brirodor.net.eth.EthernetFrameImpl;
import net.brirodor.net.eth.EthernetFrameType;
import net.brirodor.net.pcap.PcapTestData;

import org.junit.Test;

/**
 * Decoding of Ethernet II frames and the IPv4 header inside them.
 */
public class FrameDecodeTest
{
   private static byte[] sample()
   {
      // The asserts below show a total length of 28, which is a 20-byte IPv4 header plus 8 more
      // bytes.
      return PcapTestData.frame(new int[] { 192, 168, 1, 10 }, new int[] { 255, 255, 255, 255 }, 17, 8);
   }

   @Test
   public void ethernetHeaderIsDecoded()
   {
      final EthernetFrameImpl eth = new EthernetFrameImpl(sample());
      assertTrue(eth.isValid());
      assertEquals(EthernetFrameType.Ethernet_II, eth.getFrameType());
      assertEquals("02:00:00:00:00:01", eth.getSourceAddress().toString().toLowerCase());
      assertEquals("02:00:00:00:00:02", eth.getDestinationAddress().toString().toLowerCase());
      // Two 6-byte MAC addresses and a 2-byte type field put the payload at offset 14.
      assertEquals(14, eth.getFramePayloadOffset());
      assertEquals(28, eth.getFramePayloadLength());
   }

   @Test
   public void ieee8023LengthFillingThePayloadIsValid()
   {
      final byte[] frame = new byte[14 + 46];
      // frame[12] stays 0, so the field reads 46. That is small enough to be a length rather than
      // a type, and it matches the 46 payload bytes.
      frame[13] = 46; // 802.3 length field: all bytes after the header
      final EthernetFrameImpl eth = new EthernetFrameImpl(frame);
      assertTrue(eth.isValid());
      assertEquals(EthernetFrameType.IEEE_802_3, eth.getFrameType());
      assertEquals(46, eth.getFramePayloadLength());
   }

   @Test
   public void ipv4HeaderIsDecodedAndChecked()
   {
      final byte[] data = sample();
      // The IPv4 header starts after the 14 Ethernet header bytes.
      final IPFrameImpl ip = new IPFrameImpl(data, 14, data.length - 14);
      assertTrue(ip.isValid());
      assertEquals(4, ip.getVersion());
      assertEquals(20, ip.getHeaderLength());
      assertEquals(28, ip.getTotalLength());
      assertEquals(17, ip.getProtocol());
      assertEquals(64, ip.getTimeToLive());
      assertEquals("192.168.1.10", ip.getSourceAddress().toString());
      assertEquals(IPAddressImpl.BROADCAST_ADDRESS, ip.getDestinationAddress());
      // a changed header byte breaks the checksum
      data[14 + 8] = 1;
      assertFalse(new IPFrameImpl(data, 14, data.length - 14).isValid());
   }
}
