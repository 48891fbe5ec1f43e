package net.brirodor.modules.geomap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import net.brirodor.stubs.geomap.TileServer;

/**
 * Tiles of zoom 1 in a folder, served by the local tile server; settings pointing providers at it.
 */
final class TileFixture
{
   /** Color of the tile x, y at zoom 1. */
   static Color color(int pX, int pY)
   {
      // Each tile gets a distinct color; for example tile 0, 0 is (40, 60, 200) and tile 1, 1 is
      // (140, 160, 200).
      return new Color(40 + 100 * pX, 60 + 100 * pY, 200);
   }

   /** Writes the four zoom-1 tiles (256 pixels, one color each) below pFolder. */
   static void writeTiles(File pFolder) throws IOException
   {
      for (int x = 0; x < 2; x++)
         for (int y = 0; y < 2; y++)
         {
            BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(color(x, y));
            g.fillRect(0, 0, 256, 256);
            g.dispose();
            // The path zoom/x/y.png matches the URL pattern in osmUrl.
            File file = new File(pFolder, "1/" + x + "/" + y + ".png");
            file.getParentFile().mkdirs();
            ImageIO.write(image, "png", file);
         }
   }

   /** Returns the OpenStreetMap URL setting for the server. */
   static String osmUrl(TileServer pServer)
   {
      // The server port is passed in because the server runs on a port it picks itself.
      return "OpenStreetMap.URL=http://127.0.0.1:" + pServer.getPort() + "/${MapTile.Zoom}/${MapTile.X}/${MapTile.Y}.png\n";
   }

   /** Loads settings from properties text. */
   static MapTileProviderSettings settings(String pText) throws IOException
   {
      MapTileProviderSettings settings = new MapTileProviderSettings();
      // Properties text is read as ISO-8859-1, so the bytes are made with that charset.
      settings.load(new ByteArrayInputStream(pText.getBytes(StandardCharsets.ISO_8859_1)));
      return settings;
   }

   private TileFixture()
   {
   }
}
