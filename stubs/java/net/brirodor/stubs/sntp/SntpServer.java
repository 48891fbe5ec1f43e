/*
 * Replacement SNTP server (RFC 2030) for tests and runs by hand: answers each client request on a
 * UDP port of 127.0.0.1 with this machine's clock (stratum 1, reference "LOCL").
 * Start: java -cp target/test-classes:target/brirodor.jar:target/lib/* net.brirodor.stubs.sntp.SntpServer [port]
 * (default port 1123); net.brirodor.net.sntp.SntpHandshake.execute(127.0.0.1, port, timeout) queries it.
 */
package net.brirodor.stubs.sntp;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import net.brirodor.net.sntp.SntpMessage;

/**
 * SNTP server on 127.0.0.1 that answers from the local clock, in a daemon thread.
 */
public final class SntpServer implements Closeable
{
   /** Port used by main without an argument. */
   public static final int DEFAULT_PORT = 1123;

   private final DatagramSocket socket;

   /**
    * Binds the port on 127.0.0.1 (0: any free port) and starts answering.
    */
   public SntpServer(int pPort) throws IOException
   {
      socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), pPort));
      final Thread thread = new Thread(this::serve, "SNTP server " + getPort());
      thread.setDaemon(true);
      thread.start();
   }

   /**
    * Returns the bound UDP port.
    */
   public int getPort()
   {
      return socket.getLocalPort();
   }

   /**
    * Stops answering and frees the port.
    */
   @Override
   public void close()
   {
      socket.close();
   }

   /**
    * Answers client requests until the socket is closed; malformed datagrams are ignored.
    */
   private void serve()
   {
      final byte[] buffer = new byte[SntpMessage.DATAGRAM_SIZE_MAX];
      while (!socket.isClosed())
      {
         try
         {
            final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            socket.receive(packet);
            final long received = System.currentTimeMillis();
            final byte[] data = new byte[packet.getLength()];
            System.arraycopy(buffer, 0, data, 0, data.length);
            final SntpMessage request = new SntpMessage(data);
            if (request.fnMode != SntpMessage.MODE_CLIENT)
            {
               continue;
            }
            final byte[] reply = answer(request, received).encode(false);
            socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
         }
         catch (IOException e)
         {
            // closed socket ends the loop; a bad datagram is skipped
         }
      }
   }

   /**
    * Builds the server reply: the request's transmit time as originate time, the receive time and
    * the current time as transmit time.
    */
   private static SntpMessage answer(SntpMessage pRequest, long pReceived)
   {
      final SntpMessage reply = new SntpMessage();
      reply.clearToZero();
      // The leap indicator always says no warning, even though the time is only the local clock;
      // an RFC 2030 server that is not synchronized sends leap indicator 3 (alarm) instead.
      reply.fnLeapIndicator = SntpMessage.LEAP_INDICATOR_NO_WARNING;
      reply.fnVersionNumber = pRequest.fnVersionNumber;
      reply.fnMode = SntpMessage.MODE_SERVER;
      reply.fnStratum = SntpMessage.STRATUM_PRIMARY_REFERENCE;
      reply.fnPollInterval = pRequest.fnPollInterval;
      reply.fnPrecision = -10; // about a millisecond
      reply.fnReferenceIdentifier = SntpMessage.REFERENCE_IDENTIFIER_LOCL;
      reply.fnReferenceTimestamp = SntpMessage.convertTimestampFromJavaToSntp(pReceived);
      reply.fnOriginateTimestamp = pRequest.fnTransmitTimestamp;
      reply.fnReceiveTimestamp = SntpMessage.convertTimestampFromJavaToSntp(pReceived);
      reply.fnTransmitTimestamp = SntpMessage.convertTimestampFromJavaToSntp(System.currentTimeMillis());
      return reply;
   }

   /**
    * Runs the server until the process ends; the optional argument is the port.
    */
   public static void main(String[] pArgs) throws IOException, InterruptedException
   {
      final SntpServer server = new SntpServer((pArgs.length > 0) ? Integer.parseInt(pArgs[0]) : DEFAULT_PORT);
      System.out.println("SNTP server on 127.0.0.1:" + server.getPort());
      Thread.currentThread().join();
   }
}
