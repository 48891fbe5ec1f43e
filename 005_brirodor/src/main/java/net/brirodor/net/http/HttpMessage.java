package net.brirodor.net.http;

import java.io.InputStream;

/**
 * Represents an HTTP message (shared by {@link HttpRequest}
 * and {@link HttpResponse}).
 */
public interface HttpMessage {
   
   /** Constant for HTTP/1.0 */
   public static final String HTTP_1_0 = "HTTP/1.0";

   /** Constant for HTTP/1.1 */
   public static final String HTTP_1_1 = "HTTP/1.1";

   /** Constant for newlines (HTTP_1_0 and 1.1) */
   public static final String NEWLINE = "\r\n";

   /** Constant for space delimiter (HTTP_1_0 and 1.1) */
   public static final String DELIMITER = " ";
   
   /** The Content-Type header */
   public static final String HEADER_CONTENT_TYPE = "Content-Type";
   
   /** The Content-Length header */
   public static final String HEADER_CONTENT_LENGTH = "Content-Length";
   
   /** The Transfer-Encoding header */
   public static final String HEADER_TRANSFER_ENCODING = "Transfer-Encoding";
   
   /** The value for Content-Type headers which indicates binary data */
   public static final String CONTENT_TYPE_BINARY = "application/octet-stream";
   
   
   /**
    * Returns the header map for this message. Note that read access to
    * the header map is possible even when no body is present.
    * @return the header map
    */
   HttpHeaderMap getHeaders();
   
   
   /**
    * Indicates whether this message has web content. If this method
    * returns <code>true</code>, then {@link #getContentBody()} will
    * return valid content information.
    * @return <code>true</code> when this message has content
    */
   boolean hasContent();
   
   
   /**
    * Returns the content of this message. Note that the caller
    * is able to read from this body more than once.
    * @return the content body
    */
   InputStream getContentBody();
}
