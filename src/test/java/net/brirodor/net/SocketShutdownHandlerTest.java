/*
 * Starts a SocketShutdownHandler on a free local port and checks the handshake: status RUNNING,
 * then a shutdown request that is answered only after notifyShutdownPerformed, then status
 * UNREACHABLE.
 */
package net.brirodor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Status and shutdown requests to a SocketShutdownHandler, sent to 127.0.0.1.
 */
public class SocketShutdownHandlerTest
{
   private static int freePort() throws Exception
   {
      // Port 0 lets the system pick a free port. The probe socket closes on return so that the
      // handler can bind the same port.
      try (ServerSocket probe = new ServerSocket(0))
      {
         return probe.getLocalPort();
      }
   }

   @Test
   public void statusFollowsTheShutdownHandshake() throws Exception
   {
      final int port = freePort();
      final SocketShutdownHandler handler = new SocketShutdownHandler(port);
      final ExecutorService client = Executors.newSingleThreadExecutor();
      try
      {
         assertEquals("RUNNING", SocketShutdownHandler.sendStatusRequest("127.0.0.1", port));
         // the shutdown answer comes only once the shutdown is reported as performed
         final Future<Boolean> accepted = client.submit(() -> SocketShutdownHandler.sendShutdownRequest("127.0.0.1", port));
         // Polls at most 200 times at 10 ms, about two seconds, for the request to arrive.
         for (int i = 0; (i < 200) && !handler.isShutdownRequestPending(); i++)
         {
            Thread.sleep(10);
         }
         assertTrue(handler.isShutdownRequestPending());
         handler.notifyShutdownPerformed();
         assertTrue(accepted.get(5, TimeUnit.SECONDS));
         // A short pause lets the handler close its listener before status is asked again.
         Thread.sleep(100);
         assertEquals("UNREACHABLE", SocketShutdownHandler.sendStatusRequest("127.0.0.1", port));
      }
      finally
      {
         // Runs even when an assert fails, so neither the client thread nor the listening port is
         // left open.
         client.shutdownNow();
         handler.stop();
      }
   }
}
