package net.brirodor.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

import net.brirodor.util.Logger;

/**
 * Represents a connection to an HTTP server.
 */
public final class HttpConnection {

   // C L A S S   V A R I A B L E S

   /** A logger for this class */
   private static final Logger log =
      Logger.getLogger(HttpConnection.class);


   // I N S T A N C E   V A R I A B L E S

   /** The connection's metadata */
   private final HttpConnectionInfo info;

   /** The connection's socket */
   private final Socket socket;

   /** The connection timeout in milliseconds, if any */
   private final int connectionTimeout;

   /** The read timeout in milliseconds, if any */
   private final int readTimeout;


   // C O N S T R U C T O R S

   /**
    * Constructs an <code>HttpConnection</code>.
    *
    * @param cxinfo the connection metadata describing the endpoint
    * @throws IOException for an I/O error of any kind
    */
   public HttpConnection(HttpConnectionInfo cxinfo)
         throws IOException {
      // Zero for both timeouts means no limit, since Socket.connect and setSoTimeout treat 0 as
      // waiting forever.
      this(cxinfo, 0, 0, null);
   }

   /**
    * Constructs an <code>HttpConnection</code>.
    *
    * @param cxinfo the connection metadata describing the endpoint
    * @throws IOException for an I/O error of any kind
    */
   public HttpConnection(HttpConnectionInfo cxinfo,
                         int connectionTimeout,
                         int readTimeout)
         throws IOException {
      this(cxinfo, connectionTimeout, readTimeout, null);
   }


   /**
    * Constructs an <code>HttpConnection</code>.
    *
    * @param cxinfo the connection metadata describing the endpoint
    * @throws IOException for an I/O error of any kind
    */
   public HttpConnection(HttpConnectionInfo cxinfo,
                         int connectionTimeout,
                         int readTimeout,
                         SocketFactory factory)
         throws IOException {

      this.info = cxinfo;

      // Building the address from a host name tries to resolve it at once, so an unknown host
      // fails here, before any socket exists or any timeout is checked.
      final InetSocketAddress addr =
         new InetSocketAddress(this.info.getHostName(), this.info.getPort());

      if (addr.isUnresolved()) {
         throw new UnknownHostException(this.info.getHostName());
      }

      this.connectionTimeout = connectionTimeout;

      // Negative timeouts are rejected before a socket is created, so a failed argument check
      // never leaves a socket open.
      if (this.connectionTimeout < 0) {
         throw new IllegalArgumentException(
            "connection timeout must be >= 0, but is "
               + this.connectionTimeout
         );
      }

      this.readTimeout = readTimeout;

      if (this.readTimeout < 0) {
         throw new IllegalArgumentException(
            "read timeout must be >= 0, but is "
               + this.readTimeout
         );
      }

      // Without a factory a plain unconnected socket is used; a factory may supply any other
      // socket kind, which must still be unconnected.
      this.socket =
         (factory == null ? new Socket() : factory.createSocket());

      // Blocks for at most connectionTimeout milliseconds, or without limit when it is 0.
      this.socket.connect(addr, this.connectionTimeout);

      // Set after connecting; every later read on the input stream that waits longer than this
      // throws SocketTimeoutException.
      this.socket.setSoTimeout(this.readTimeout);

      if (log.isInfoEnabled()) {
         log.info("OPEN: " + this.info);
      }
   }


   // I N S T A N C E   M E T H O D S

   /**
    * Returns the connection metadata.
    */
   public final HttpConnectionInfo getInfo() {
      return this.info;
   }


   /**
    * Closes the connection.
    * @throws IOException if closing the connection failed
    */
   public final void close()
         throws IOException {
      // Closing the socket also closes both of its streams; the QUIT line is logged only if
      // closing did not throw.
      this.socket.close();
      if (log.isInfoEnabled()) {
         log.info("QUIT: " + this.info);
      }
   }


   /**
    * Indicates whether the connection has been closed.
    */
   public final boolean isClosed() {
      return this.socket.isClosed();
   }


   /**
    * Returns the connection input stream.
    * @throws IOException if reading from the connection failed
    */
   final InputStream getInputStream()
         throws IOException {
      // Package-private so only the message classes in this package move raw bytes.
      return this.socket.getInputStream();
   }


   /**
    * Returns the connection output stream.
    * @throws IOException if writing to the connection failed
    */
   final OutputStream getOutputStream()
         throws IOException {
      return this.socket.getOutputStream();
   }


   /**
    * Returns the connection timeout.
    */
   public final int getConnectionTimeout() {
      return this.connectionTimeout;
   }


   /**
    * Returns the read timeout.
    */
   public final int getReadTimeout() {
      return this.readTimeout;
   }
}
