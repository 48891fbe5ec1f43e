package net.brirodor.net.http;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.brirodor.util.Logger;

/**
 * Implementation of an HTTP response. Use this class to build HTTP responses.
 * This class uses the basic functionality of {@link HttpMessageImpl}.
 */
public final class HttpResponseImpl extends HttpMessageImpl implements HttpResponse
{
    private final static Logger logger = Logger.getLogger(HttpResponseImpl.class);
    
    private String version = "HTTP/1.1";
    private final HttpStatusImpl status;


    /**
     * Creates a new response message with an empty header list.
     */
    public HttpResponseImpl()
    {
        super(logger);
        // Code 0 marks a status that has not been set yet. Reset returns to it.
        status = new HttpStatusImpl(0);
    }
    
    
    /**
     * Gets the HTTP version of the response message.
     * @return Protocol version
     */
    public final String getVersion()
    {
        return version;
    }
    public final void setVersion(String version)
    {
        version = version.trim();
        if (version.length() == 0)
        {
            throw new IllegalArgumentException();
        }
        this.version = version;
    }
    
    /**
     * Gets the status specifying the status of this response in a more complete way.
     * @return Status of this response
     */
    public final HttpStatus getStatus()
    {
        return status;
    }
    
    /**
     * Gets the status specifying the status of this response in a more complete way.
     * @return Status of this response
     */
    final protected HttpStatusImpl getWritableStatus()
    {
        return status;
    }
    
    /**
     * Specifies the HTTP status code (code only).
     * @param statusCode The response status (see constants in {@link HttpStatus})
     * @see HttpStatusImpl#setCode(int)
     */
    public final void setStatusCode(int statusCode)
    {
        // Only negatives are rejected. Codes outside 100 to 599 are accepted.
        if (statusCode < 0)
        {
            throw new IllegalArgumentException();
        }
        status.setCode(statusCode);
    }
    
    
    /**
     * Resets headers and content of this response to default values.
     */
    public void reset()
    {
        getWriteableHeaders().clear();
        clearContent();
        
        version = "HTTP/1.1";
        status.setCode(0);
    }
    
    /**
     * Reads a whole response from an input stream into a new {@link HttpResponseImpl}.
     * @param in
     * @param readContentBody Whether the content body should be read immediately
     * @return The new response
     * @throws IOException
     */
    public static HttpResponseImpl readNew(final InputStream in,
        final boolean readContentBody) throws IOException
    {
        HttpResponseImpl response = new HttpResponseImpl();
        response.read(in, readContentBody);
        return response;
    }
    
    /**
     * Reads respective message parts from an input stream. The stream must not be a
     * {@link BufferedInputStream}.
     * @param in Unbuffered input stream
     * @param readContentBody Whether the content body should be read immediately
     * @throws IOException
     */
    public void read(final InputStream in, final boolean readContentBody)
        throws IOException
    {
        if (in instanceof BufferedInputStream)
        {
            throw new IllegalArgumentException("stream may not be buffered");
        }
        logger.debug("reading response");
        
        reset();
        
        readStatusLine(in);
        
        readHeaders(in);
        
        // The body is read only on request and only for statuses that may carry one. It is always
        // read with false here, whatever the caller asked.
        if (readContentBody && allowsBody())
        {
            readContentBody(in, false);
        }
    }
    
    /**
     * @return Whether this response is allowed to have a content body.
     */
    private boolean allowsBody()
    {
        int status = this.status.getCode();
        // 1xx, 204 and 304 responses never carry a body, so reading one would block or consume the
        // next message.
        return !(status == HttpStatus.SUCCESS_204_NO_CONTENT || status == HttpStatus.REDIRECT_304_NOT_MODIFIED || (status >= 100 && status <= 199));
    }

    /**
     * Reads the first line of an HTTP response.
     * @param in
     * @throws IOException
     * @see #read(InputStream, boolean)
     */
    private void readStatusLine(InputStream in) throws IOException
    {
        String line = readOneLine(in);
        
        if (line == null)
        {
            throw newIOException("missing status line");
        }
        int len = line.length();
        if (len == 0)
        {
            throw newIOException("empty status line");
        }
        
        if (logger.isInfoEnabled()) logger.info("RECV: " + line);
        
        //status line format: HTTP-Version SP Status-Code SP Reason-Phrase CRLF
        
        int pos1 = line.indexOf(" ");
        if (pos1 < 1)
        {
            throw newIOException("missing status code");
        }
        int pos2 = line.indexOf(" ", pos1 + 1);
        // The reason phrase may be empty, but a separating space must follow the code. "HTTP/1.1
        // 200" fails.
        if (pos2 < pos1 || pos2 >= len)
        {
            throw newIOException("missing status description");
        }
        
        String version = line.substring(0, pos1).trim();
        String statusCode = line.substring(pos1 + 1, pos2).trim();
        String statusDesc = line.substring(pos2 + 1).trim();
        
        try
        {
            setVersion(version);
            setStatusCode(Integer.parseInt(statusCode));
            if (statusDesc != null && statusDesc.length() > 0)
            {
                status.setDescription(statusDesc);
            }
        }
        catch (NumberFormatException e)
        {
            throw newIOException("invalid status code: ", e);
        }
        catch (IllegalArgumentException e)
        {
            throw newIOException("invalid status line: ", e);
        }
    }
    
    /**
     * Writes the respective response parts (first line/status, headers, body) to an output
     * stream.
     * @param out
     * @throws IOException
     * @see net.brirodor.net.http.HttpMessage#write(java.io.OutputStream)
     */
    public void write(OutputStream out) throws IOException
    {
        logger.debug("writing response");
        
        writeStatusLine(out);
        writeHeaders(out);
        writeContentBody(out);
        
        out.flush();
    }
    
    /**
     * Writes the content body of the response to an output stream.
     * @throws IOException
     */
    public void writeBody(OutputStream out) throws IOException
    {
        logger.debug("writing response body");
        
        writeContentBody(out);
        
        out.flush();
    }
    
    /**
     * Writes the first line of this response to an output stream.
     * @param out
     * @throws IOException
     * @see #write(OutputStream)
     */
    private void writeStatusLine(OutputStream out) throws IOException
    {
        if (logger.isInfoEnabled())
            logger.info("SEND: " + version + " " + status.format());
        
        out.write(version.getBytes());
        out.write(SPACE);
        // The code is written in decimal. An unset status writes "0".
        out.write(("" + status.getCode()).getBytes());
        out.write(SPACE);
        // A null description throws NullPointerException, so a description must be present before
        // writing.
        out.write(status.getDescription().getBytes());
        out.write(CRLF);
    }
}
