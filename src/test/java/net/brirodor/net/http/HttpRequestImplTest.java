/*
 * Runs a tiny HTTP/1.1 server on a loopback socket that answers one request per connection. The
 * server checks basic authorization, returns 304 when If-None-Match equals its ETag, and otherwise
 * sets a cookie and sends a two-chunk body that echoes the Cookie header. request builds each call
 * from an HttpSession's cookies and access cache, and remember feeds response headers back into
 * that session. The session test depends on this order: a first response, remember, then a second
 * request that carries the cookie and the ETag. Two further tests read a canned response and hit a
 * socket that never answers.
 */
package net.brirodor.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.brirodor.util.StreamTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;


/**
 * An HTTP request and response through HttpRequestImpl to a local server: basic auth, chunked
 * body, cookies and the access cache of an HttpSession, as a caller keeps them.
 */
public class HttpRequestImplTest
{
   /**
    * Quotes are part of the ETag value on the wire. The server compares against this same
    * constant, and the session test reads it back from the cache.
    */
   private static final String ETAG = "\"v1\"";
   private static final String LAST_MODIFIED = "Wed, 01 May 2024 10:00:00 GMT";

   private ServerSocket server;

   @Before
   public void startServer() throws Exception
   {
      // Port 0 with a backlog of 5, bound only to the loopback address.
      server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
      final Thread thread = new Thread(() -> {
         // stopServer closes the socket, so accept throws. The exception is caught and isClosed
         // then ends the loop. Connections are answered one at a time.
         while (!server.isClosed())
         {
            try (Socket client = server.accept())
            {
               answer(client);
            }
            catch (IOException e)
            {
               // closed
            }
         }
      });
      // A daemon thread cannot keep the JVM alive after the tests end.
      thread.setDaemon(true);
      thread.start();
   }

   @After
   public void stopServer() throws IOException
   {
      server.close();
   }

   /**
    * A minimal HTTP/1.1 server: needs basic auth "user:secret"; answers 304 to a matching ETag;
    * else sets a session cookie and sends a chunked body that echoes the Cookie header.
    */
   private static void answer(Socket pClient) throws IOException
   {
      final BufferedReader in = new BufferedReader(new InputStreamReader(pClient.getInputStream(), StandardCharsets.ISO_8859_1));
      final Map<String, String> headers = new HashMap<>();
      // The request line is read and discarded; method and URI are not checked.
      in.readLine(); // request line
      for (String line = in.readLine(); (line != null) && !line.isEmpty(); line = in.readLine())
      {
         final int colon = line.indexOf(':');
         // Names are lowercased so the lookups below work whatever case the client sends. Values
         // are trimmed.
         headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
      }
      final OutputStream out = pClient.getOutputStream();
      // Builds the expected header in the standard Basic form: Base64 of the name, a colon and the
      // password.
      final String expected = "Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes(StandardCharsets.UTF_8));
      final String response;
      if (!expected.equals(headers.get("authorization")))
      {
         response = "HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\n\r\n";
      }
      else if (ETAG.equals(headers.get("if-none-match")))
      {
         response = "HTTP/1.1 304 Not Modified\r\nETag: " + ETAG + "\r\n\r\n";
      }
      else
      {
         // The first request has no Cookie header, so the map yields null and the text reads
         // "hello;cookie=null".
         final String first = "hello;cookie=" + headers.get("cookie");
         final String second = ";second chunk";
         response = "HTTP/1.1 200 OK\r\nDate: " + LAST_MODIFIED + "\r\nSet-Cookie: session=abc123; Path=/\r\nETag: " + ETAG
               + "\r\nLast-Modified: " + LAST_MODIFIED + "\r\nTransfer-Encoding: chunked\r\n\r\n"
               + Integer.toHexString(first.length()) + "\r\n" + first + "\r\n"
               + Integer.toHexString(second.length()) + "\r\n" + second + "\r\n0\r\n\r\n";
      }
      // ISO-8859-1 encodes each character as one byte, so chunk sizes counted in characters equal
      // byte counts.
      out.write(response.getBytes(StandardCharsets.ISO_8859_1));
      out.flush();
   }

   private HttpRequestImpl request(HttpSession pSession)
   {
      final HttpRequestImpl request = new HttpRequestImpl();
      request.setMethod("GET");
      request.setURI("/data");
      request.setVersion("HTTP/1.1");
      request.setHostInfo(new HttpConnectionInfo("127.0.0.1", server.getLocalPort()));
      request.setHeader(BasicAuthHeader.create("user", "secret"));
      // Close after one exchange, matching a server that handles one request per connection.
      request.setHeader(new HttpHeaderImpl("Connection", "close"));
      // Empty when the session holds no cookie, in which case no Cookie header is sent.
      final String cookies = pSession.getCookies().getRequestCookieHeader("127.0.0.1", "/data");
      if (!cookies.isEmpty())
      {
         request.setHeader(new HttpHeaderImpl("Cookie", cookies));
      }
      // Null until an ETag has been remembered, so only the second request asks for a conditional
      // answer.
      final String etag = pSession.getAccessCache().getEntityTag("127.0.0.1", "/data");
      if (etag != null)
      {
         request.setHeader(new HttpHeaderImpl("If-None-Match", etag));
      }
      return request;
   }

   /** Feeds the response headers into the session, as a caller does. */
   private static void remember(HttpSession pSession, HttpResponse pResponse)
   {
      final HttpHeaderMap headers = pResponse.getHeaders();
      for (int i = 0; i < headers.getCount(); i++)
      {
         final HttpHeader header = headers.get(i);
         // Headers without special handling are passed as the full "Name: value" line.
         final String line = header.getName() + ": " + header.getValue();
         if ("Set-Cookie".equalsIgnoreCase(header.getName()))
         {
            pSession.getCookies().processCookieHeader("127.0.0.1", "/data", header.getValue());
         }
         else if ("ETag".equalsIgnoreCase(header.getName()))
         {
            // ETag and Last-Modified are passed as "Name:value" with no space after the colon.
            pSession.getAccessCache().processHeader("127.0.0.1", "/data", "ETag:" + header.getValue());
         }
         else if ("Last-Modified".equalsIgnoreCase(header.getName()))
         {
            pSession.getAccessCache().processHeader("127.0.0.1", "/data", "Last-Modified:" + header.getValue());
         }
         else
         {
            pSession.getAccessCache().processHeader("127.0.0.1", "/data", line);
         }
      }
   }

   @Test
   public void headerNamesIgnoreCase() throws Exception
   {
      final HttpResponseImpl response = HttpResponseImpl.readNew(new ByteArrayInputStream(
            "HTTP/1.1 200 OK\r\ncontent-length: 5\r\nContent-type: text/plain\r\n\r\nhello world".getBytes(StandardCharsets.ISO_8859_1)), true);
      // The lowercase content-length still limits the body to 5 of the 11 bytes after the headers.
      assertEquals("hello", new String(StreamTool.readIntoBytes(response.getContentBody()), StandardCharsets.ISO_8859_1));
      assertEquals("text/plain", response.getHeaders().get(HttpMessage.HEADER_CONTENT_TYPE).getValue());
   }

   @Test(timeout = 10000)
   public void readTimeoutEndsTheWaitForASilentServer() throws Exception
   {
      // This socket never calls accept. The connection completes through the backlog but no answer
      // comes, so only the 300 ms read timeout ends the wait. The 10 s test timeout guards against
      // a hang.
      try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1")))
      {
         final HttpRequestImpl request = new HttpRequestImpl();
         request.setHostInfo(new HttpConnectionInfo("127.0.0.1", silent.getLocalPort()));
         request.setReadTimeoutMillis(300);
         try
         {
            request.executeURL();
            fail("response from a server that never answers");
         }
         catch (SocketTimeoutException expected)
         {
            // the read timeout ends the wait
         }
      }
   }

   @Test
   public void sessionKeepsCookieAndEntityTagAcrossRequests() throws Exception
   {
      final HttpSession session = new HttpSession();
      // buildURL joins the host information and the URI into an http URL.
      assertEquals("http://127.0.0.1:" + server.getLocalPort() + "/data", request(session).buildURL(false).toString());
      final HttpResponse first = request(session).execute();
      assertEquals(200, first.getStatus().getCode());
      // The chunked body arrives without its size lines, and there is no cookie yet.
      assertEquals("hello;cookie=null;second chunk",
            new String(StreamTool.readIntoBytes(first.getContentBody()), StandardCharsets.UTF_8));
      remember(session, first);
      assertNotNull(session.getCookies().getCookie("127.0.0.1", "/data", "session"));
      assertEquals(ETAG, session.getAccessCache().getEntityTag("127.0.0.1", "/data"));
      // getLastAccess returns the Last-Modified value of the response.
      assertEquals(LAST_MODIFIED, session.getAccessCache().getLastAccess("127.0.0.1", "/data"));

      // the cookie goes back; the ETag makes the server answer "not modified"
      final HttpRequestImpl second = request(session);
      // Only name=value goes back to the server; the Path attribute is not sent.
      assertEquals("session=abc123", second.getHeaders().get("Cookie").getValue());
      final HttpResponse notModified = second.execute();
      // The server answers 304 because If-None-Match matches its ETag.
      assertEquals(304, notModified.getStatus().getCode());
   }
}
