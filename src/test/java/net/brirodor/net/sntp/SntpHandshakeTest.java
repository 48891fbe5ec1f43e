package net.brirodor.net.sntp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;

import net.brirodor.stubs.sntp.SntpServer;

import org.junit.Test;

/**
 * An SNTP query to the replacement server on 127.0.0.1, which answers from this machine's clock.
 */
public class SntpHandshakeTest
{
   @Test
   public void queryToLocalServerGivesSmallOffset() throws Exception
   {
      try (SntpServer server = new SntpServer(0))
      {
         final long before = System.currentTimeMillis();
         final SntpHandshake handshake = SntpHandshake.execute(InetAddress.getByName("127.0.0.1"), server.getPort(), 2000);
         final SntpMessage response = handshake.getResponse();
         assertEquals(SntpMessage.MODE_SERVER, response.fnMode);
         // the originate time is the echo of the request's transmit time
         assertEquals(handshake.getRequest().fnTransmitTimestamp, response.fnOriginateTimestamp);
         // One millisecond of slack against the clock reading taken before the query.
         assertTrue(handshake.getTransmitTimestamp() >= before - 1);
         assertTrue(handshake.getReceiveTimestamp() <= handshake.getTransmitTimestamp());
         // same clock on both sides
         assertTrue(Math.abs(handshake.getLocalClockOffset()) < 50);
         // The lower bound allows a millisecond of rounding below zero.
         assertTrue(handshake.getRoundTripDelay() >= -1 && handshake.getRoundTripDelay() < 1000);
      }
   }
}
