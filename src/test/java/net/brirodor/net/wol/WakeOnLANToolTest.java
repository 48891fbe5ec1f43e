/*
 * Sends a Wake-on-LAN magic packet to a UDP socket on the loopback interface and checks its layout
 * byte by byte: six 0xFF octets, sixteen copies of the target MAC, then the six-byte password.
 */
package net.brirodor.net.wol;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

/**
 * A Wake-on-LAN magic packet sent to and received on 127.0.0.1.
 */
public class WakeOnLANToolTest
{
   @Test
   public void magicPacketHasHeaderSixteenAddressesAndPassword() throws Exception
   {
      try (DatagramSocket receiver = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0)))
      {
         // The 2-second timeout makes a lost datagram fail the test instead of hanging it.
         receiver.setSoTimeout(2000);
         WakeOnLANTool.sendWakeOnLANMagicPacket("127.0.0.1", receiver.getLocalPort(), "00:11:22:33:44:55",
               "01:02:03:04:05:06");
         final DatagramPacket packet = new DatagramPacket(new byte[200], 200);
         receiver.receive(packet);
         final byte[] data = packet.getData();
         // 6 + 96 + 6 = 108 bytes.
         assertEquals(6 + 16 * 6 + 6, packet.getLength());
         for (int i = 0; i < 6; i++)
         {
            // 0xFF read as a signed Java byte is -1.
            assertEquals(-1, data[i]);
         }
         for (int copy = 0; copy < 16; copy++)
         {
            for (int i = 0; i < 6; i++)
            {
               // The MAC octets 00, 11, 22, 33, 44, 55 are each 0x11 times their index.
               assertEquals(0x11 * i, data[6 + copy * 6 + i]);
            }
         }
         for (int i = 0; i < 6; i++)
         {
            // The password starts at offset 6 + 16 × 6 = 102.
            assertEquals(i + 1, data[102 + i]);
         }
      }
   }
}
