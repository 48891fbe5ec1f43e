/*
 * Drives a map panel backed by a file cache in front of the URL tile provider, which a local tile
 * server feeds from four generated zoom-1 tiles. Each test paints the 400 by 300 panel into an
 * image and checks pixel colors against the tile colors. The server's request count shows whether
 * and how often the network was used. The panel starts with network access off; paintWithTiles
 * turns it on and repaints until the background fetches have landed. The overlay test then adds
 * grid settings and the GPX painters and compares the result with the plain image.
 */
package net.brirodor.modules.geomap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;

import net.brirodor.modules.geomap.geodata.gpx.GPXDocument;
import net.brirodor.modules.geomap.geodata.gpx.GPXSamples;
import net.brirodor.modules.geomap.geodata.gpx.GPXTool;
import net.brirodor.modules.geomap.geodata.gpx.gui.GPXAnchorPainter;
import net.brirodor.modules.geomap.geodata.gpx.gui.GPXDisplaySettings;
import net.brirodor.modules.geomap.geodata.gpx.gui.GPXInfoPainter;
import net.brirodor.modules.geomap.geodata.gpx.gui.GPXMeridianGridPainter;
import net.brirodor.stubs.geomap.TileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The map panel on a file cache over the OpenStreetMap provider pointed at the local tile server,
 * with the GPX overlays and the grid painters.
 */
public class MapPanelTest
{
   @Rule
   public TemporaryFolder mTemp = new TemporaryFolder();

   private TileServer mServer;
   private MapTileProviderSettings mSettings;
   private MapPanel mPanel;

   @Before
   public void createPanel() throws Exception
   {
      File tiles = mTemp.newFolder("tiles");
      TileFixture.writeTiles(tiles);
      mServer = new TileServer(tiles, 0);
      // Backslashes become forward slashes so that a Windows cache path survives being read as
      // properties text.
      mSettings = TileFixture.settings("Provider=CacheFile\nCacheFile.Provider=OpenStreetMap\nCacheFile.Format=png\n"
            + "CacheFile.Directory=" + mTemp.newFolder("cache").getPath().replace("\\", "/") + "\n"
            + TileFixture.osmUrl(mServer));
      mPanel = new MapPanel();
      mPanel.setTileProvider(new MapTileProviderFactoryImpl().createProvider(mSettings));
      mPanel.setScale(1);
      // At scale 1 and zoom 1 the map is two by two tiles of 256 pixels; the asserts place tile
      // (0, 0) at the top left, so a pixel with x or y below 256 falls in the first column or row.
      mPanel.setZoom(1);
      mPanel.setSize(400, 300);
      mPanel.setMapPosition(0, 0);
   }

   @After
   public void stopServer()
   {
      // A new server is started for each test, so each one is closed again to release its port.
      mServer.close();
   }

   private BufferedImage paint()
   {
      // The image matches the panel size set above, so every pixel the asserts read lies inside
      // it.
      BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = image.createGraphics();
      mPanel.paint(g);
      g.dispose();
      return image;
   }

   private static Color at(BufferedImage pImage, int pX, int pY)
   {
      return new Color(pImage.getRGB(pX, pY));
   }

   /** Paints with network access until the four tiles have arrived in the cache. */
   private BufferedImage paintWithTiles() throws Exception
   {
      mPanel.setAllowNetworkAccess(true);
      // Background fetches arrive asynchronously, so repainting is bounded by a ten second
      // deadline.
      long end = System.currentTimeMillis() + 10000;
      BufferedImage image = paint();
      // Pixel (300, 262) lies in tile (1, 1), colored (140, 160, 200) by TileFixture; once it
      // shows, all four tiles have been drawn. On timeout the last image is returned and the
      // asserts fail on it.
      while (!TileFixture.color(1, 1).equals(at(image, 300, 262)) && System.currentTimeMillis() < end)
      {
         Thread.sleep(50);
         image = paint();
      }
      return image;
   }

   @Test
   public void staysOfflineUntilNetworkIsAllowed() throws Exception
   {
      BufferedImage image = paint();
      assertNotEquals(TileFixture.color(0, 0), at(image, 100, 100));
      // The pause gives any stray background fetch time to reach the server before the count is
      // checked.
      Thread.sleep(200);
      assertEquals(0, mServer.getRequestCount());
   }

   @Test
   public void drawsTilesFetchedInTheBackground() throws Exception
   {
      BufferedImage image = paintWithTiles();
      assertEquals(TileFixture.color(0, 0), at(image, 100, 100));
      assertEquals(TileFixture.color(1, 0), at(image, 300, 100));
      assertEquals(TileFixture.color(0, 1), at(image, 100, 262));
      assertEquals(TileFixture.color(1, 1), at(image, 300, 262));
      // One request per visible tile: four tiles, four requests.
      assertEquals(4, mServer.getRequestCount());
      // the tiles now come from the file cache
      paint();
      // The repaint finds every tile in the cache, so the count stays at four.
      assertEquals(4, mServer.getRequestCount());
   }

   @Test
   public void paintsGpxOverlaysAndGrids() throws Exception
   {
      BufferedImage plain = paintWithTiles();
      GPXDocument gpx = GPXTool.read(GPXSamples.stream(GPXSamples.GPX11));
      GPXDisplaySettings display = new GPXDisplaySettings();
      mSettings.setDrawMeridianGrid(true);
      mSettings.setMeridianGridColor(Color.MAGENTA);
      mSettings.setAnchorLongitude(-100);
      mSettings.setAnchorLatitude(40);
      mPanel.setDrawTileGrid(true);
      mPanel.setTileGridColor(Color.BLACK);
      // tile grid line on the tile border
      assertEquals(Color.BLACK, at(paint(), 256, 100));
      mPanel.setDrawTileGrid(false);
      mPanel.addInfoPainter(new GPXInfoPainter(gpx, display));
      mPanel.addInfoPainter(new GPXMeridianGridPainter(mSettings, display));
      mPanel.addInfoPainter(new GPXAnchorPainter(mSettings, display));
      BufferedImage overlaid = paint();
      // Longitude comes first; 11.0, 48.0 is the sample's first way point, so the GPX painter must
      // change pixels near it.
      assertTrue(changedAround(plain, overlaid, mPanel.computePosition(11.0, 48.0)));
      // The anchor painter draws at the anchor longitude and latitude set above.
      assertTrue(changedAround(plain, overlaid, mPanel.computePosition(-100, 40)));
      // the meridian grid draws somewhere in magenta
      boolean magenta = false;
      // Row 150 crosses the whole panel width, so the magenta meridian lines cut it somewhere.
      for (int x = 0; x < 400 && !magenta; x++)
         magenta = Color.MAGENTA.equals(at(overlaid, x, 150));
      assertTrue(magenta);
   }

   private static boolean changedAround(BufferedImage pBefore, BufferedImage pAfter, Point pAt)
   {
      // The window reaches 12 pixels above the point and 6 below and to each side, clipped to the
      // 400 by 300 image.
      for (int dx = -6; dx <= 6; dx++)
         for (int dy = -12; dy <= 6; dy++)
         {
            int x = pAt.x + dx;
            int y = pAt.y + dy;
            if (x >= 0 && y >= 0 && x < 400 && y < 300 && pBefore.getRGB(x, y) != pAfter.getRGB(x, y))
               return true;
         }
      return false;
   }
}
