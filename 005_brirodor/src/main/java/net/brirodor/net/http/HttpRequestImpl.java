package net.brirodor.net.http;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import net.brirodor.util.Logger;

/**
 * Implementation of an HTTP request. Use this class to build and send HTTP requests.
 */
public final class HttpRequestImpl extends HttpMessageImpl implements HttpRequest
{
    private final static Logger logger = Logger.getLogger(HttpRequestImpl.class);

    private String method = "GET";
    private String uri = "/";
    private String version = "HTTP/1.1";

    private HttpConnectionInfo hostInfo = new HttpConnectionInfo();

    //timeouts are in milliseconds; 0 = unlimited
    private int connectionTimeoutMillis;
    private int readTimeoutMillis;
    
    public HttpRequestImpl()
    {
        super(logger);
    }
    
    /**
     * @see net.brirodor.net.http.HttpRequest#getMethod()
     */
    public final String getMethod()
    {
        return method;
    }
    public final void setMethod(String method)
    {
        // Surrounding whitespace is trimmed. A blank or empty method is rejected, and a null
        // method throws NullPointerException.
        method = method.trim();
        if (method.length() == 0)
        {
            throw new IllegalArgumentException("empty method");
        }
        this.method = method;
    }

    /**
     * @see net.brirodor.net.http.HttpRequest#getURI()
     */
    public final String getURI()
    {
        return uri;
    }
    public final void setURI(String uri)
    {
        uri = uri.trim();
        if (uri.length() == 0)
        {
            throw new IllegalArgumentException("empty URI");
        }
        this.uri = uri;
    }

    /**
     * @see net.brirodor.net.http.HttpRequest#getVersion()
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
            throw new IllegalArgumentException("empty version");
        }
        this.version = version;
    }

    /**
     * @see net.brirodor.net.http.HttpRequest#getHostInfo()
     */
    public final HttpConnectionInfo getHostInfo()
    {
        return hostInfo;
    }
    public final void setHostInfo(HttpConnectionInfo hostInfo)
    {
        if (hostInfo == null)
        {
            throw new NullPointerException();
        }
        this.hostInfo = hostInfo;
        // Replacing the host info also rewrites the Host header so that the two stay in sync.
        setHostHeader();
    }

    /**
     * @see net.brirodor.net.http.HttpRequest#getConnectionTimeoutMillis()
     */
    public final int getConnectionTimeoutMillis()
    {
        return connectionTimeoutMillis;
    }
    /**
     * 0 means no limit. Negative values are rejected.
     */
    public final void setConnectionTimeoutMillis(int connectionTimeoutMillis)
    {
        if (connectionTimeoutMillis < 0)
        {
            throw new IllegalArgumentException("timeout must be >= 0, but is " + connectionTimeoutMillis);
        }
        this.connectionTimeoutMillis = connectionTimeoutMillis;
    }

    /**
     * @see net.brirodor.net.http.HttpRequest#getReadTimeoutMillis()
     */
    public final int getReadTimeoutMillis()
    {
        return readTimeoutMillis;
    }
    public final void setReadTimeoutMillis(int readTimeoutMillis)
    {
        if (readTimeoutMillis < 0)
        {
            throw new IllegalArgumentException("timeout must be >= 0, but is " + readTimeoutMillis);
        }
        this.readTimeoutMillis = readTimeoutMillis;
    }

    /**
     * Resets all data to default values.
     */
    public void reset()
    {
        // Clearing headers also drops the Host header, and it is not set again until write or
        // setHostInfo.
        getWriteableHeaders().clear();
        clearContent();

        method = "GET";
        uri = "/";
        version = "HTTP/1.1";

        // Timeouts return to 0, which means no limit.
        hostInfo = new HttpConnectionInfo();

        //timeouts are in milliseconds; 0 = unlimited
        connectionTimeoutMillis = 0;
        readTimeoutMillis = 0;
    }
    
    /**
     * Builds a URL for the URI of this request.
     * @param preferSSL Whether to prefer an ssl secured connection
     * @return New URL
     * @throws MalformedURLException
     */
    public URL buildURL(boolean preferSSL) throws MalformedURLException
    {
        // Any secure URL needs "https", whether SSL is only preferred or the host info itself is
        // secure.
        boolean needToSpecifyPort = preferSSL || hostInfo.isSecure();
        StringBuilder buf = new StringBuilder("http");
        if (needToSpecifyPort)
        {
            buf.append("s");
        }
        buf.append("://").append(hostInfo.getHostName());
        // The port is written out unless it is the scheme's default: 443 for "https", 80 for
        // "http". That keeps a plain-HTTP port from being dropped and replaced by the HTTPS
        // default, and a non-default plain-HTTP port from being replaced by 80.
        if (needToSpecifyPort ? !hostInfo.isSecure() : !hostInfo.isDefault())
        {
            buf.append(":").append(hostInfo.getPort());
        }
        // The URI is appended as-is, so it must begin with "/" for the URL to parse as host plus
        // path. The default "/" meets this.
        buf.append(uri);

        if (logger.isDebugEnabled()) logger.debug("built URL: " + buf);

        return new URL(buf.toString());
    }

    /**
     * @see net.brirodor.net.http.HttpRequest#connect()
     */
    public HttpConnection connect() throws IOException
    {
        return connect((SocketFactory)null);
    }
    
    /** 
     * Opens a connection to the host of this request using the given socket factory.
     * @param sf Socket factory, or {@code null} for the default
     * @return New connection
     * @throws IOException
     */
    public HttpConnection connect(SocketFactory sf) throws IOException
    {
        return new HttpConnection(hostInfo, connectionTimeoutMillis, readTimeoutMillis,
                sf);
    }
    
    /**
     * Gets a {@link HttpURLConnection} for the URI of this request. Uses a default {@link SSLSocketFactory}
     * to secure the connection if {@link #getHostInfo()}{@link HttpConnectionInfo#isSecure() .isSecure()}
     * returns {@code true}.
     * @return New HTTP URL connection
     * @throws IOException
     */
    public HttpURLConnection connectURL() throws IOException
    {
        return connectURL(false, null);
    }
    
    /**
     * Like {@link #connectURL()} but uses the specified SSLSocketFactory if the connection is secured.
     * @param sslSocketFactory
     * @return New HTTP URL connection
     * @throws IOException
     */
    public HttpURLConnection connectURL(SSLSocketFactory sslSocketFactory) throws IOException
    {
        return connectURL(false, sslSocketFactory);
    }

    /**
     * @see #connectURL()
     * @param preferSSL
     * @return New HTTP URL connection
     * @throws IOException
     */
    public HttpURLConnection connectURL(boolean preferSSL) throws IOException
    {
        return connectURL(preferSSL, null);
    }
    
    /**
     * @see #connectURL(SSLSocketFactory)
     * @param preferSSL
     * @param sslSocketFactory
     * @return New HTTP URL connection
     * @throws MalformedURLException
     * @throws IOException
     */
    public HttpURLConnection connectURL(boolean preferSSL, SSLSocketFactory sslSocketFactory)
        throws IOException
    {
        URL url = buildURL(preferSSL);
        if (logger.isDebugEnabled()) logger.debug("connecting to URL: " + url);
        
        URLConnection connection = url.openConnection();

        if (!(connection instanceof HttpURLConnection))
        {
            throw new IOException("not an HTTP URL");
        }
        
        HttpURLConnection httpConnection = (HttpURLConnection)connection;
        
        // Both the connect timeout and the read timeout are copied over.
        httpConnection.setConnectTimeout(connectionTimeoutMillis);
        httpConnection.setReadTimeout(readTimeoutMillis);
        
        if (httpConnection instanceof HttpsURLConnection)
        {
            HttpsURLConnection httpsConnection = (HttpsURLConnection)connection;
            
            if (sslSocketFactory != null)
            {
                httpsConnection.setSSLSocketFactory(sslSocketFactory);
            }
        }

        return httpConnection;
    }

    /**
     * @see net.brirodor.net.http.HttpRequest#sendTo(HttpConnection)
     */
    public HttpResponse sendTo(HttpConnection connection) throws IOException
    {
        // A request may only go over a connection opened for the same host info. Otherwise the
        // Host header and the peer would disagree.
        if (!hostInfo.equals(connection.getInfo()))
        {
            throw new IllegalArgumentException("cannot send request for " + hostInfo +
                    " to " + connection.getInfo());
        }
        
        validateContentHeaders();
        
        // The request is written to one stream of the connection and the response is read from the
        // other. HEAD responses are read without a body.
        write(connection.getOutputStream());
        
        return HttpResponseImpl.readNew(connection.getInputStream(), expectsBody());
    }
    
    /**
     * @see #sendTo(HttpConnection)
     * @param connection
     * @return Response
     * @throws IOException
     */
    public HttpResponse sendTo(HttpURLConnection connection) throws IOException
    {
        validateContentHeaders();
        
        connection.setRequestMethod(method);
        
        HttpHeaderMap headers = getHeaders();
        for (int i = 0, len = headers.getCount(); i < len; i++)
        {
            HttpHeader h = headers.get(i);
            connection.setRequestProperty(h.getName(), h.getValue());
        }
        
        // Redirects are returned to the caller as responses rather than followed.
        connection.setInstanceFollowRedirects(false);
        
        if (hasContent())
        {
            connection.setDoOutput(true);
            // The body has to be written before getInputStream or getResponseCode is called,
            // because those calls commit the request.
            writeContentBody(connection.getOutputStream());
        }
        
        InputStream bodyStream = null;
        try
        {
            // getInputStream throws for error status codes. The error stream is then used instead,
            // so that 4xx and 5xx bodies are still read.
            bodyStream = connection.getInputStream();
        }
        catch (IOException e)
        {
            //will try error stream in a sec
        }
        if (bodyStream == null)
        {
            bodyStream = connection.getErrorStream();
        }
        
        int statusCode = connection.getResponseCode();
        HttpResponseImpl response = new HttpResponseImpl();
        response.setStatusCode(statusCode);
        
        HttpHeaderMapImpl headers2 = response.getWriteableHeaders();
        
        // Repeated header values are joined with ", " into one header, so "a" and "b" become "a,
        // b".
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet())
        {
            String name = entry.getKey();
            StringBuilder value = new StringBuilder();
            for (String v : entry.getValue())
            {
                if (value.length() > 0)
                {
                    value.append(", ");
                }
                value.append(v);
            }
            // The entry with a null key holds the status line, for example "HTTP/1.1 404 Not
            // Found". That gives version "HTTP/1.1" and description "Not Found". The code itself
            // comes from getResponseCode.
            if (name != null)
            {
                headers2.set(new HttpHeaderImpl(name, value.toString()));
            }
            else
            {
                //the entry without a name holds the status line
                String status = value.toString();
                
                int spacePos = status.indexOf(' ');
                String version = spacePos > 0 ? status.substring(0, spacePos) : null;
                
                if (version != null)
                {
                    response.setVersion(version);

                    // A status line with no second space keeps only the version, and the
                    // description stays unset.
                    spacePos = status.indexOf(' ', spacePos + 1);
                    if (spacePos > 0)
                    {
                        String desc = status.substring(spacePos + 1);
                        if (desc.length() > 0)
                        {
                            response.getWritableStatus().setDescription(desc);
                        }
                    }
                }
            }
        }
        
        if (bodyStream != null)
        {
            response.readContentBody(bodyStream, true);
        }

        return response;
    }
    
    /**
     * Validates the content headers of this request.
     * @see #validateContentHeaders()
     */
    public final boolean calculateContentHeaders()
    {
        return validateContentHeaders();
    }

    /**
     * @return true if the response for this request will have a body. HEAD requests must
     * have no body regardless of specified headers.
     */
    private boolean expectsBody()
    {
        // Any method other than exactly "HEAD" (case-sensitive) reads a response body.
        return !"HEAD".equals(method);
    }

    /**
     * @see net.brirodor.net.http.HttpRequest#execute()
     */
    public HttpResponse execute() throws IOException
    {
        return execute(null);
    }

    /**
     * Connects using the given socket factory, sends this request and closes the connection.
     * @param sf Socket factory, or {@code null} for the default
     * @return The response
     * @throws IOException
     */
    public HttpResponse execute(SocketFactory sf) throws IOException
    {
        // The connection is opened outside the try block. If connect fails, nothing is closed.
        // Once sendTo starts, the connection is always closed, even when sendTo throws.
        HttpConnection connection = null;
        
        connection = connect(sf);
        
        try
        {
            return sendTo(connection);
        }
        finally
        {
            if (connection != null)
            {
                connection.close();
            }
        }
    }

    /**
     * @see #connectURL()
     * @return The response
     * @throws IOException
     */
    public HttpResponse executeURL() throws IOException
    {
        return executeURL(false, null);
    }

    /**
     * @see #connectURL(boolean)
     * @param preferSSL
     * @return The response
     * @throws IOException
     */
    public HttpResponse executeURL(boolean preferSSL) throws IOException
    {
        return executeURL(preferSSL, null);
    }

    /**
     * @see #executeURL()
     * @see #connectURL(boolean, SSLSocketFactory)
     * @param sslSocketFactory
     * @return The response
     * @throws IOException
     */
    public HttpResponse executeURL(SSLSocketFactory sslSocketFactory) throws IOException
    {
        return executeURL(false, sslSocketFactory);
    }
        
    /**
     * @see #executeURL()
     * @see #connectURL(boolean, SSLSocketFactory)
     * @param preferSSL
     * @param sslSocketFactory
     * @return The response
     * @throws IOException
     */
    public HttpResponse executeURL(boolean preferSSL, SSLSocketFactory sslSocketFactory)
        throws IOException
    {
        // The HttpURLConnection is not disconnected here. Its life is left to the platform and the
        // response body stream.
        final HttpURLConnection connection = connectURL(preferSSL, sslSocketFactory);
        return sendTo(connection);
    }

    /**
     * Reads a whole request from an input stream into a new {@link HttpRequestImpl}.
     * @param in
     * @return New request
     * @throws IOException
     * @see #readNew(InputStream, boolean)
     * @see #read(InputStream)
     */
    public static HttpRequestImpl readNew(final InputStream in) throws IOException
    {
        return readNew(in, false);
    }
    
    /**
     * Reads a whole request from an input stream into a new {@link HttpRequestImpl}.
     * @param in
     * @param readContentBody Whether the content body should be read immediately
     * @return The new request
     * @throws IOException
     * @see #read(InputStream, boolean)
     */
    public static HttpRequestImpl readNew(final InputStream in,
        final boolean readContentBody) throws IOException
    {
        HttpRequestImpl request = new HttpRequestImpl();
        request.read(in, readContentBody);
        return request;
    }
    
    /**
     * Reads respective message parts from an input stream.
     * @param in Unbuffered input stream
     * @throws IOException
     * @see #read(InputStream, boolean)
     */
    public void read(final InputStream in) throws IOException
    {
        read(in, false);
    }
    
    /**
     * Reads respective message parts from an input stream. The stream must not be a
     * {@link BufferedInputStream}.
     * @param in Unbuffered input stream
     * @param readContentBody Whether the content body should be read immediately
     * @throws IOException
     * @see #readNew(InputStream, boolean)
     */
    public void read(final InputStream in, final boolean readContentBody) throws IOException
    {
        // Buffering would read past the message into bytes that belong to the body or the next
        // message. The check only catches BufferedInputStream itself, not other buffering
        // wrappers.
        if (in instanceof BufferedInputStream)
        {
            throw new IllegalArgumentException("stream may not be buffered");
        }
        logger.debug("reading request");
        
        // Reset first, so that headers and host info from an earlier message cannot leak into this
        // one.
        reset();
        
        readRequestLine(in);
        
        readHeaders(in);
        // Host info is parsed only after the headers are read, because it comes from the Host
        // header.
        parseHostHeader();
        
        readContentBody(in, readContentBody);
    }
    
    /**
     * Reads the first line of an HTTP request.
     * @param in
     * @throws IOException
     * @see #read(InputStream, boolean)
     */
    private void readRequestLine(InputStream in) throws IOException
    {
        String line = readOneLine(in);
        
        if (line == null)
        {
            throw newIOException("missing request line");
        }
        int len = line.length();
        if (len == 0)
        {
            throw newIOException("empty request line");
        }
        
        if (logger.isInfoEnabled()) logger.info("RECV: " + line);
        
        //request line format: Method SP Request-URI SP HTTP-Version CRLF
        
        int pos1 = line.indexOf(" ");
        // pos1 < 1 also rejects a line that starts with a space, which would give an empty method.
        if (pos1 < 1)
        {
            throw newIOException("missing request URI");
        }
        // Searching after pos1 makes sure the URI sits between two separate spaces. "GET /" fails
        // here with "missing protocol version".
        int pos2 = line.indexOf(" ", pos1 + 1);
        if (pos2 < pos1 || pos2 >= len)
        {
            throw newIOException("missing protocol version");
        }
        
        String method = line.substring(0, pos1).trim();
        String uri = line.substring(pos1 + 1, pos2).trim();
        String version = line.substring(pos2 + 1).trim();
        
        // Empty parts from the setters are reported as IOExceptions, so callers see malformed
        // input as I/O failure.
        try
        {
            setMethod(method);
            setURI(uri);
            setVersion(version);
        }
        catch (IllegalArgumentException e)
        {
            throw newIOException("invalid request line: ", e);
        }
    }
    
    /**
     * Extracts the host info from the current headers.
     * @throws IOException
     * @see #read(InputStream, boolean)
     */
    private void parseHostHeader() throws IOException
    {
        HttpHeader hostHdr = getHeaders().get("Host");
        if (hostHdr == null)
        {
            boolean https = uri.startsWith("https://");
            boolean http = !https && uri.startsWith("http://");
            if (https || http)
            {
                //no host header but absolute URL: extract host from URI
                int pos = https ? 8 : 7;
                String host = uri.indexOf("/", pos) < 0 ? uri.substring(pos) :
                    uri.substring(pos, uri.indexOf("/", pos));
                hostHdr = new HttpHeaderImpl("Host", host);
            }
        }
        if (hostHdr == null)
        {
            throw newIOException("missing Host header and no absolute URI present");
        }
        try
        {
            hostInfo = HttpConnectionInfo.parse(hostHdr.getValue());
        }
        catch (IllegalArgumentException e)
        {
            throw newIOException("invalid host header: ", e);
        }
    }
    
    /**
     * Sets the host header according to the set host info.
     */
    private void setHostHeader()
    {
        getWriteableHeaders().set(
                new HttpHeaderImpl("Host", hostInfo.toString()));
    }
    
    /**
     * Writes the respective message parts to an output stream.
     * @param out
     * @throws IOException
     * @see net.brirodor.net.http.HttpMessage#write(java.io.OutputStream)
     */
    public void write(OutputStream out) throws IOException
    {
        logger.debug("writing request");
        
        writeRequestLine(out);
        // The Host header is set again from hostInfo just before the headers are written. This
        // overwrites any Host header set or read earlier.
        setHostHeader();
        writeHeaders(out);
        
        writeContentBody(out);
        
        out.flush();
    }
    
    /**
     * Writes the first line of an HTTP request.
     * @param out
     * @throws IOException
     */
    private void writeRequestLine(OutputStream out) throws IOException
    {
        if (logger.isInfoEnabled()) logger.info("SEND: " + method + " " + uri + " " + version);
        
        // getBytes uses the platform default charset, so a non-ASCII method, URI or version is
        // encoded by platform settings.
        out.write(method.getBytes());
        out.write(SPACE);
        out.write(uri.getBytes());
        out.write(SPACE);
        out.write(version.getBytes());
        out.write(CRLF);
    }
}
