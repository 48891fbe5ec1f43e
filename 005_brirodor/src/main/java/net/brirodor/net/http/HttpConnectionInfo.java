package net.brirodor.net.http;

import net.brirodor.net.Ports;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * Represents meta information for <code>HttpConnection</code>s.
 */
public final class HttpConnectionInfo {
   
   // C L A S S   C O N S T A N T S
   public static final String LOCALHOST  = "localhost";
   public static final int    DEFAULT_PORT = 80;
   public static final int    SECURE_PORT = 443;
   

   // I N S T A N C E   V A R I A B L E S

   /** The server's host name or IP address */
   private final String host;

   /** The port */
   private final int port;


   // C O N S T R U C T O R S

   /**
    * Constructs an <code>HttpConnectionInfo</code>.
    * Uses "localhost" and port 80 as the defaults.
    */
   public HttpConnectionInfo() {
      this(LOCALHOST, DEFAULT_PORT);
   }


   /**
    * Constructs an <code>HttpConnectionInfo</code>.
    * @param host the host ("localhost" if <code>null</code>)
    */
   public HttpConnectionInfo(String host) {
      this(host, DEFAULT_PORT);
   }


   /**
    * Constructs an <code>HttpConnectionInfo</code>.
    * @param host the host ("localhost" if <code>null</code>)
    * @param port the port (must be &gt;=1 and &lt;=65535)
    */
   public HttpConnectionInfo(String host, int port) {

      // Host is trimmed and lower-cased so equals and hashCode treat " Example.ORG" and
      // "example.org" as one endpoint; null falls back to localhost.
      this.host = (host == null ? LOCALHOST : host.trim().toLowerCase());
      // A host made only of spaces is empty after trimming and is rejected.
      if (this.host.length() == 0) {
         throw new IllegalArgumentException("empty host name");
      }

      // Port bounds come from the Ports constants; the port is stored only after this check
      // passes.
      if ((port < Ports.MINIMUM_PORT_NUMBER) || (port > Ports.MAXIMUM_PORT_NUMBER)) {
         throw new IllegalArgumentException("invalid port number");
      }
      this.port = port;
   }


   // I N S T A N C E   M E T H O D S

   /**
    * Returns the host name or IP address.
    */
   public final String getHostName() {
      return this.host;
   }


   /**
    * Returns the port.
    */
   public final int getPort() {
      return this.port;
   }
   
   
   /**
    * Judged by port alone; the host plays no part.
    */
   public final boolean isDefault() {
      return (this.port == DEFAULT_PORT);
   }
   
   
   /**
    * Judged by port 443 alone; no protocol is checked.
    */
   public final boolean isSecure() {
      return (this.port == SECURE_PORT);
   }
   

   /**
    * Indicates equality with another object (logical equality,
    * not reference identity).
    */
   public final boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if ((obj == null) || (getClass() != obj.getClass())) {
         return false;
      } else {
         return isEqual(obj);
      }
   }


   /**
    * Performs an equality check for instances of same class.
    */
   protected boolean isEqual(Object obj) {
      final HttpConnectionInfo that = (HttpConnectionInfo) obj;
      return    EqualTool.equals(this.port, that.port)
             && EqualTool.equals(this.host, that.host);
   }


   /**
    * Computes an integer hash code.
    */
   public final int hashCode() {
      // Mixing in the class hash keeps the result consistent with equals, which requires identical
      // classes.
      return HashTool.combine(getClass().hashCode(), computeHashCode());
   }


   /**
    * Computes a hash code value. The default implementation uses the
    * address and port fields. Whenever {@link #isEqual(Object) isEqual(Object)}
    * is overridden, this method should be overridden as well.
    */
   protected int computeHashCode() {
      return HashTool.combine(
         HashTool.compute(this.port),
         HashTool.compute(this.host)
      );
   }


   /**
    * Returns the properties as a text.
    */
   public String toString() {
      // Port 80 is left out, e.g. "example.org" versus "example.org:8080"; parse reads both forms
      // back to the same values.
      return (this.port == DEFAULT_PORT
         ? this.host
         : this.host + ":" + this.port
      );
   }
   
   
   public static HttpConnectionInfo parse(String text) {
      return parse(text, 0);
   }
   
   
   public static HttpConnectionInfo parse(String text, int offset) {
      // Only the first colon at or after offset splits host from port, e.g. parse("x
      // example.org:81", 2) gives host "example.org" and port 81.
      final int colonPos = text.indexOf(':', offset);
      // The port text runs to the end of the string; non-numeric text throws
      // NumberFormatException.
      final int port     = (colonPos > 0 ? Integer.parseInt(text.substring(colonPos + 1)) : DEFAULT_PORT);
      final String host  = (colonPos > 0 ? text.substring(offset, colonPos) : text.substring(offset));
      return new HttpConnectionInfo(host, port);
   }
   
   
   public HttpConnectionInfo asDefault() {
      // Returns this unchanged when already on port 80, avoiding a new instance.
      return (DEFAULT_PORT == this.port ? this : new HttpConnectionInfo(this.host, DEFAULT_PORT));
   }
   
   
   public HttpConnectionInfo asSecure() {
      return (SECURE_PORT == this.port ? this : new HttpConnectionInfo(this.host, SECURE_PORT));
   }
}
