/*
 * Replacement map tile server (HTTP) for tests and runs by hand: answers GET requests on 127.0.0.1 with the file
 * under a folder that the request path names, e.g. /12/2200/1343.png -> <folder>/12/2200/1343.png (the layout of
 * OpenStreetMap-style tile URLs); a missing file answers 404. Content type from the file name (png, jpeg, gif).
 * Start: java -cp target/test-classes:target/brirodor.jar:target/lib/* net.brirodor.stubs.geomap.TileServer FOLDER [port]
 * (default port 8890); point a tile provider at it with the setting
 * OpenStreetMap.URL=http://127.0.0.1:8890/${MapTile.Zoom}/${MapTile.X}/${MapTile.Y}.png
 */
package net.brirodor.stubs.geomap;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * HTTP server on 127.0.0.1 serving tile images from a folder.
 */
public final class TileServer implements Closeable
{
   /** Port used by main without a port argument. */
   public static final int DEFAULT_PORT = 8890;

   private final File folder;
   private final HttpServer server;
   private final AtomicInteger requestCount = new AtomicInteger();

   /**
    * Binds pPort on 127.0.0.1 (0: any free port) and starts serving the files below pFolder.
    */
   public TileServer(File pFolder, int pPort) throws IOException
   {
      folder = pFolder.getCanonicalFile();
      server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), pPort), 0);
      server.createContext("/", this::handle);
      server.start();
   }

   /**
    * Returns the bound TCP port.
    */
   public int getPort()
   {
      return server.getAddress().getPort();
   }

   /**
    * Returns the number of requests answered so far (found or not).
    */
   public int getRequestCount()
   {
      return requestCount.get();
   }

   /**
    * Stops the server.
    */
   @Override
   public void close()
   {
      server.stop(0);
   }

   /**
    * Answers one request with the file the path names, or 404 (405 for other methods than GET and HEAD).
    */
   private void handle(HttpExchange pExchange) throws IOException
   {
      requestCount.incrementAndGet();
      try
      {
         final String method = pExchange.getRequestMethod();
         if (!"GET".equals(method) && !"HEAD".equals(method))
         {
            pExchange.sendResponseHeaders(405, -1);
            return;
         }
         final File file = new File(folder, pExchange.getRequestURI().getPath()).getCanonicalFile();
         if (!file.toPath().startsWith(folder.toPath()) || !file.isFile())
         {
            pExchange.sendResponseHeaders(404, -1);
            return;
         }
         final byte[] data = Files.readAllBytes(file.toPath());
         pExchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
         if ("HEAD".equals(method))
         {
            pExchange.sendResponseHeaders(200, -1);
            return;
         }
         pExchange.sendResponseHeaders(200, data.length);
         try (OutputStream out = pExchange.getResponseBody())
         {
            out.write(data);
         }
      }
      finally
      {
         pExchange.close();
      }
   }

   /**
    * Returns the content type for an image file name.
    */
   private static String contentType(String pName)
   {
      final String name = pName.toLowerCase();
      if (name.endsWith(".png"))
         return "image/png";
      if (name.endsWith(".jpg") || name.endsWith(".jpeg"))
         return "image/jpeg";
      if (name.endsWith(".gif"))
         return "image/gif";
      return "application/octet-stream";
   }

   /**
    * Serves FOLDER on 127.0.0.1 at the port given (default 8890) until the process ends.
    */
   public static void main(String[] pArgs) throws IOException
   {
      if (pArgs.length < 1)
      {
         System.err.println("usage: TileServer FOLDER [port]");
         System.exit(2);
      }
      final int port = (pArgs.length > 1) ? Integer.parseInt(pArgs[1]) : DEFAULT_PORT;
      final TileServer tileServer = new TileServer(new File(pArgs[0]), port);
      System.out.println("serving tiles from " + tileServer.folder + " on http://127.0.0.1:" + tileServer.getPort() + "/");
   }
}
