package net.brirodor.net.http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Represents an HTTP request.
 */
public interface HttpRequest
      extends HttpMessage {
   
   public static final String METHOD_GET = "GET";
   
   public static final String ROOT_URI = "/";


   /**
    * Returns the HTTP method (GET, POST, ...).
    */
   String getMethod();
   
   
   /**
    * Request target written on the request line, e.g. ROOT_URI "/".
    */
   String getURI();
   
   
   /**
    * Protocol text such as HTTP_1_0 or HTTP_1_1.
    */
   public String getVersion();


   public HttpConnectionInfo getHostInfo();
   
   
   /**
    * In milliseconds; HttpConnection rejects negative values and treats 0 as no limit.
    */
   public int getConnectionTimeoutMillis();
   
   
   public int getReadTimeoutMillis();
   
   
   /**
    * Opens a connection to getHostInfo without sending anything; sendTo can then use it.
    */
   HttpConnection connect()
         throws IOException;


   /**
    * Performs a round trip to the provided connection
    * @param connection the connection to communicate with
    * @return the response
    */
   HttpResponse sendTo(HttpConnection connection)
         throws IOException;


   /**
    * Performs a round trip to a host this request was
    * constructed for. Creates a new connection whenever
    * called.
    *
    * @return the response instance
    * @throws IOException in case of IO errors
    */
   HttpResponse execute()
         throws IOException;

   
   /**
    * Writes this <code>HttpRequest</code> to the provided
    * <code>OutputStream</code>.
    * @param output the stream to write to
    * @throws IOException for any IO error
    */
   void write(OutputStream output)
         throws IOException;
}
