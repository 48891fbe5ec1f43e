package net.brirodor.net.http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Representation of an HTTP response.
 */
public interface HttpResponse extends HttpMessage
{
    /**
     * Gets the HTTP version of the response message.
     * @return Protocol version
     */
    String getVersion();
    
    /**
     * Gets the status specifying the status of this response in a more complete way.
     * @return Status of this response
     */
    HttpStatus getStatus();
    
    /**
     * Writes this response including headers and content body to an output stream.
     * @param out Output stream to send the response to
     */
    void write(OutputStream out) throws IOException;
    
    /**
     * Writes only the body of this response to an output stream. No status line and no
     * headers are written.
     * @param out Output stream to send the response body to
     */
    void writeBody(OutputStream out) throws IOException;
}
