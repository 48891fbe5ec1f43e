package net.brirodor.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.text.MessageFormat;

import net.brirodor.util.Logger;

/**
 * Handles STATUS and SHUTDOWN requests from remote hosts.
 */
public final class SocketShutdownHandler
{
  private static final Logger LOG = Logger.getLogger(SocketShutdownHandler.class);
  
  private static final String STATUS_REQUEST =      "STATUS";
  private static final String SHUTDOWN_REQUEST =    "SHUTDOWN";

  private static final String RESPONSE_OK =                "OK";
  private static final String RESPONSE_FAIL =              "FAIL";
  private static final String RESPONSE_RUNNING =           "RUNNING";
  private static final String RESPONSE_UNREACHABLE =       "UNREACHABLE";
  private static final String RESPONSE_SHUTTING_DOWN =     "SHUTTING DOWN";
  private static final String RESPONSE_STOPPED =           "STOPPED";

  private static final String UNSUPPORTED_REQUEST_FORMAT =
    "UNSUPPORTED REQUEST: ''{0}'' ONLY ''STATUS'' AND ''SHUTDOWN'' ARE ALLOWED";
  
  /**
   * Guards shutdownRequested and shutdownPerformed, and is the monitor the SHUTDOWN handler waits
   * on.
   */
  private final        Object lock = new Object();
  private              boolean shutdownRequested;
  private              boolean shutdownPerformed;
  private              ServerSocket serverSocket;

  /**
   * Creates the handler on the specified port.
   */
  public SocketShutdownHandler(final int pnPort)
    throws IOException
  {
    super();

    if (LOG.isInfoEnabled())
    {
      LOG.info("starting shutdown handler on port " + pnPort + " ...");
    }
    // minimum backlog of 1 - we don't expect more than one open socket at any time
    final int lnBacklog = 1;
    this.serverSocket = new ServerSocket(pnPort, lnBacklog);

    final Thread lMgrThread = new Thread(
      new Runnable()
      {
        public void run()
        {
          for(;;)
          {
            try
            {
              // Clients are served one at a time on this thread. While a SHUTDOWN request waits
              // for notifyShutdownPerformed, no further connection is accepted, not even a STATUS
              // request.
              handleClient(serverSocket.accept());
            }
            catch(SocketException se)
            {
              if (LOG.isInfoEnabled())
              {
                LOG.info("shutdown handler interrupted: " + se);
              }
            }
            catch(IOException ioe)
            {
              LOG.error("shutdown handler error", ioe);
            }
            // Closing the server socket, by stop() or after a performed shutdown, makes accept
            // throw a SocketException, and this check then ends the thread. Other I/O errors are
            // logged and listening goes on.
            if (serverSocket.isClosed())
            {
              break;
            }
          }
          return;
        }
      }, "BZ-ShutdownHandler");
    // a user-thread keeps the JVM alive until the server socket is closed
    lMgrThread.start();
    LOG.info("shutdown handler started");
  }
  
  /*
   * Handles a single one-line request of an accepted client connection.
   */
  private void handleClient(final Socket pClient)
    throws IOException
  {
    LOG.info("shutdown request handler invoked");
    
    try
    {
      final BufferedReader lBis =
        new BufferedReader(
        new InputStreamReader(pClient.getInputStream()));
      final PrintWriter lBos =
        new PrintWriter(
        new OutputStreamWriter(pClient.getOutputStream()));
      
      // Null when the client closes without sending a line, which falls through to the unsupported
      // reply.
      final String lRequest = lBis.readLine();

      // handle the request as follows:
      // - SHUTDOWN: mark the shutdown as requested and wait until it has been
      //   performed, then reply with the outcome
      // - STATUS: reply with current server status
      if (SHUTDOWN_REQUEST.equals(lRequest))
      {
        LOG.info("shutdown requested");
        synchronized(lock)
        {
          shutdownRequested = true;

          // wait for the notification that the shutdown has been performed
          LOG.info("waiting for shutdown notification ...");
          try
          {
            // A timeout of 0 waits until notifyAll. If the wait ends by interrupt,
            // shutdownPerformed is still false and FAIL is sent.
            lock.wait(0);
          }
          // we cannot do much about an InterruptedException ... let's move on
          catch(InterruptedException ie)
          {
            // ignored
          }
        }
        if (shutdownPerformed)
        {
          LOG.info("shutdown performed");
          lBos.println(RESPONSE_OK);
        }
        else
        {
          LOG.info("shutdown ignored");
          lBos.println(RESPONSE_FAIL);
        }
      }
      else if (STATUS_REQUEST.equals(lRequest))
      {
        // - 'running' if no shutdown was requested and the server socket is open
        // - 'shutting down' if a shutdown was requested but not yet performed
        // - 'stopped' otherwise
        if (!shutdownRequested && !serverSocket.isClosed())
        {
          LOG.info("status: running");
          lBos.println(RESPONSE_RUNNING);
        }
        else if (shutdownRequested && !shutdownPerformed)
        {
          LOG.info("status: shutting down");
          lBos.println(RESPONSE_SHUTTING_DOWN);
        }
        else
        {
          LOG.info("status: stopped");
          lBos.println(RESPONSE_STOPPED);
        }
      }
      else
      {
        LOG.warn("received invalid request: <" + lRequest + ">");
        // In the pattern '' yields one quote, so request FOO gets: UNSUPPORTED REQUEST: 'FOO' ONLY
        // 'STATUS' AND 'SHUTDOWN' ARE ALLOWED
        lBos.println(
          MessageFormat.format(
            UNSUPPORTED_REQUEST_FORMAT,
            new Object[]{lRequest}));
      }
      lBos.flush();
    }
    finally
    {
      LOG.info("closing client socket ...");
      // Runs on every outcome, including I/O errors while replying.
      pClient.close();

      // once the shutdown was performed, stop listening for further requests
      if (shutdownPerformed)
      {
        LOG.info("closing server socket ...");
        serverSocket.close();
      }
    }
    return;
  }

  public static String sendStatusRequest(final int pnPort)
  {
    return sendStatusRequest(null, pnPort);
  }

  /**
   * Returns the server status.
   * 
   * @param  pHost   the server's host, or <code>null</code> or empty for localhost
   * @param  pnPort  the server's port
   * 
   * @return  one of RUNNING, SHUTTING DOWN, STOPPED, UNREACHABLE
   */
  public static String sendStatusRequest(String pHost, final int pnPort)
  {
    // Both null and "" mean the local host.
    if (pHost == null || pHost.length() == 0) pHost = "localhost";
    if (LOG.isInfoEnabled())
    {
      LOG.info("sending status request to " + pHost + ":" + pnPort + " ...");
    }

    // Kept when connecting or talking fails. If the server closes without a reply, readLine makes
    // the result null.
    String lsStatus = RESPONSE_UNREACHABLE;
    try
    {
      final Socket lServiceConn = new Socket(pHost, pnPort);
      try
      {
        final PrintWriter lApiPw =
          new PrintWriter(
          new OutputStreamWriter(lServiceConn.getOutputStream()));
        lApiPw.println(STATUS_REQUEST);
        lApiPw.flush();
        
        final BufferedReader lApiBr =
          new BufferedReader(
          new InputStreamReader(lServiceConn.getInputStream()));
        lsStatus = lApiBr.readLine();
        if (LOG.isInfoEnabled())
        {
          LOG.info("status: " + lsStatus);
        }
      }
      finally
      {
        lServiceConn.close();
      }
    }
    catch(IOException e)
    {
      if (LOG.isInfoEnabled())
      {
        LOG.info("status: " + e.getClass().getName() + ": " + e.getMessage());
      }
    }
    return lsStatus;
  }

  /**
   * Gracefully stops the server.
   * 
   * @param   pnPort  the server's port
   * 
   * @return true iff the request was accepted
   */
  public static boolean sendShutdownRequest(final int pnPort)
    throws IOException
  {    
    return sendShutdownRequest(null, pnPort);
  }

  public static boolean sendShutdownRequest(String pHost, final int pnPort)
    throws IOException
  {    
    if (pHost == null || pHost.length() == 0) pHost = "localhost";
    if (LOG.isInfoEnabled())
    {
      LOG.info("sending shutdown request to " + pHost + ":" + pnPort + " ...");
    }
    final Socket lServiceConn = new Socket(pHost, pnPort);
    try
    {
      final PrintWriter lApiPw = new PrintWriter(
        new OutputStreamWriter(lServiceConn.getOutputStream()));
      lApiPw.println(SHUTDOWN_REQUEST);
      lApiPw.flush();

      // the response arrives only after the server has handled the shutdown
      final BufferedReader lApiBr = new BufferedReader(
        new InputStreamReader(lServiceConn.getInputStream()));
      // Blocks until the server side calls notifyShutdownPerformed. Anything but exactly OK,
      // including no reply at all, counts as ignored. Connection failures are thrown, unlike in
      // sendStatusRequest.
      if (RESPONSE_OK.equals(lApiBr.readLine()))
      {
          LOG.info("shutdown request was accepted");
          return true;
      }
      LOG.info("shutdown request was ignored");
      return false;
    }
    finally
    {
      lServiceConn.close();
    }
  }
  
  /**
   * Stops listening for incoming requests.
   */
  public final void stop()
    throws IOException
  {
    // Makes the blocked accept fail, which ends the listening thread.
    serverSocket.close();
  }
  
  /**
   * Returns whether a shutdown request has been received, in which case
   * {@link #notifyShutdownPerformed notifyShutdownPerformed()}
   * is expected to be called.
   * 
   * @return <code>true</code> if a shutdown request has been received
   * 
   * @see #notifyShutdownPerformed()
   */
  public final boolean isShutdownRequestPending()
  {
    synchronized(lock)
    {
      return shutdownRequested;
    }
  }

  /**
   * Notifies that a pending shutdown request has been performed. Has no
   * effect on the shutdown state if no shutdown request has been received.
   * 
   * @see #isShutdownRequestPending
   */
  public final void notifyShutdownPerformed()
  {
    synchronized(lock)
    {
      if (shutdownRequested)
      {
        shutdownPerformed = true;
        lock.notifyAll();
      }
    }
    LOG.info("received shutdown notification");
  }
}
