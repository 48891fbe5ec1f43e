package net.brirodor.net.pcap;

import java.io.File;
import java.io.IOException;

/**
 * Builds Ethernet/IPv4 frames and PCAP files for the tests.
 */
public final class PcapTestData
{
   public static final byte[] SRC_MAC = { 0x02, 0x00, 0x00, 0x00, 0x00, 0x01 };
   public static final byte[] DST_MAC = { 0x02, 0x00, 0x00, 0x00, 0x00, 0x02 };

   private PcapTestData()
   {
   }

   /**
    * Returns an Ethernet II frame holding an IPv4 header (with a right checksum) and pPayload
    * zero bytes.
    */
   public static byte[] frame(int[] pSrcIp, int[] pDstIp, int pProtocol, int pPayload)
   {
      // A 14-byte Ethernet header plus a 20-byte IPv4 header with no options.
      final byte[] frame = new byte[14 + 20 + pPayload];
      System.arraycopy(DST_MAC, 0, frame, 0, 6);
      System.arraycopy(SRC_MAC, 0, frame, 6, 6);
      // EtherType 0x0800; byte 13 stays zero.
      frame[12] = 0x08; // IPv4
      final int ip = 14;
      // Version 4, header length 5 × 4 = 20 bytes.
      frame[ip] = 0x45;
      // The total length is written in two bytes, big-endian. It only fits for pPayload up to
      // 65515.
      final int total = 20 + pPayload;
      frame[ip + 2] = (byte) (total >> 8);
      frame[ip + 3] = (byte) total;
      frame[ip + 8] = 64; // TTL
      frame[ip + 9] = (byte) pProtocol;
      for (int i = 0; i < 4; i++)
      {
         frame[ip + 12 + i] = (byte) pSrcIp[i];
         frame[ip + 16 + i] = (byte) pDstIp[i];
      }
      // The checksum is the ones' complement of the ones'-complement sum of the ten 16-bit header
      // words. It is computed while the checksum field is still zero.
      int sum = 0;
      for (int i = 0; i < 20; i += 2)
      {
         sum += ((frame[ip + i] & 0xff) << 8) | (frame[ip + i + 1] & 0xff);
      }
      // Folds carries back into the low 16 bits until none remain.
      while ((sum >> 16) != 0)
      {
         sum = (sum & 0xffff) + (sum >> 16);
      }
      sum = ~sum & 0xffff;
      frame[ip + 10] = (byte) (sum >> 8);
      frame[ip + 11] = (byte) sum;
      return frame;
   }

   /**
    * Returns a packet of an Ethernet PCAP file with the given time stamp.
    */
   public static PCAPPacketData packet(PCAPFileHeaderInfo pFileHeader, long pMillis, byte[] pFrame)
   {
      final PCAPPacketHeaderImpl header = new PCAPPacketHeaderImpl(pFileHeader);
      header.setTimeStampJavaMillis(pMillis);
      // Included and original counts are equal, so frames are never stored truncated.
      header.setIncludedOctetCount(pFrame.length);
      header.setOriginalOctetCount(pFrame.length);
      return new PCAPPacketDataImpl(header, pFrame);
   }

   /**
    * Writes an Ethernet PCAP file: packet i has time pMillis[i] and frame pFrames[i].
    */
   public static void write(File pFile, long[] pMillis, byte[][] pFrames) throws IOException
   {
      final PCAPFileHeaderImpl fileHeader = PCAPFileHeaderImpl.createSupportedInstance();
      final PCAPOutputStream out = new PCAPOutputStream(fileHeader, pFile);
      try
      {
         for (int i = 0; i < pFrames.length; i++)
         {
            // Each packet header is bound to the stream's own file header. pMillis must be at
            // least as long as pFrames.
            out.writePacket(packet(out.getGlobalHeader(), pMillis[i], pFrames[i]));
         }
      }
      finally
      {
         out.close();
      }
   }
}
