/*
 * Builds tile providers through the factory from properties text and checks where each tile comes
 * from. The URL provider asks the local tile server, and the memory cache asks its inner provider
 * once per tile. The file cache writes tiles into a folder tree and serves them again after the
 * server is closed. The offline provider paints a plain tile itself. The server's request count
 * proves how many fetches crossed the network, and the tile colors from TileFixture prove which
 * tile arrived.
 */
package net.brirodor.modules.geomap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;

import net.brirodor.stubs.geomap.TileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tile providers built by the factory from settings: the OpenStreetMap URL provider on the local
 * tile server, the memory and file caches and the offline provider.
 */
public class MapTileProviderTest
{
   @Rule
   public TemporaryFolder mTemp = new TemporaryFolder();

   private TileServer mServer;

   @Before
   public void startServer() throws Exception
   {
      File tiles = mTemp.newFolder("tiles");
      TileFixture.writeTiles(tiles);
      // A fresh folder and server for each test make each request count start at zero.
      mServer = new TileServer(tiles, 0);
   }

   @After
   public void stopServer()
   {
      mServer.close();
   }

   private MapTileProvider provider(String pText) throws Exception
   {
      return new MapTileProviderFactoryImpl().createProvider(TileFixture.settings(pText));
   }

   private static Color colorOf(MapTile pTile)
   {
      // Pixel (100, 100) lies inside every tile size used here, 256 and 128, and each test tile is
      // a single color.
      return new Color(pTile.getImage().getRGB(100, 100));
   }

   @Test
   public void urlProviderFetchesTilesFromTheServer() throws Exception
   {
      MapTileProvider osm = provider("Provider=OpenStreetMap\n" + TileFixture.osmUrl(mServer));
      assertEquals(MapTileProviderImplOpenStreetMap.KIND, osm.getKind());
      // The last two arguments are x and y, as the expected color for tile (1, 0) shows.
      MapTile tile = osm.getMapTile(new MapTileId(1, 1, 1, 0));
      assertEquals(TileFixture.color(1, 0), colorOf(tile));
      assertEquals(1, mServer.getRequestCount());
      // the default (offline) availability check does not reach the server
      assertFalse(osm.isMapTileAvailable(new MapTileId(1, 1, 0, 1)));
      assertEquals(1, mServer.getRequestCount());
   }

   @Test
   public void tileTheServerDoesNotHaveGivesNoTile() throws Exception
   {
      MapTileProvider osm = provider("Provider=OpenStreetMap\n" + TileFixture.osmUrl(mServer));
      // x and y of 3 lie outside the 0 to 1 range the fixture wrote, so the server has no file;
      // one request is still made, and the result is null.
      assertNull(osm.getMapTile(new MapTileId(1, 2, 3, 3)));
      assertEquals(1, mServer.getRequestCount());
   }

   @Test
   public void setupNameSelectsTheProvider() throws Exception
   {
      MapTileProvider osm = provider("SetupNames=Local,Dark\nSetupName=Local\nSetups.Local.Provider=OpenStreetMap\n"
            + "Setups.Local." + TileFixture.osmUrl(mServer) + "Setups.Dark.Provider=Offline\n");
      // The active setup Local selects OpenStreetMap, not the Offline provider of Dark.
      assertEquals(TileFixture.color(0, 1), colorOf(osm.getMapTile(new MapTileId(1, 1, 0, 1))));
   }

   @Test
   public void memoryCacheFetchesEachTileOnce() throws Exception
   {
      MapTileProvider cache = provider("Provider=CacheMemory\nCacheMemory.Provider=OpenStreetMap\n" + TileFixture.osmUrl(mServer));
      MapTileId id = new MapTileId(1, 1, 1, 1);
      assertFalse(cache.isMapTileAvailable(id));
      assertEquals(TileFixture.color(1, 1), colorOf(cache.getMapTile(id)));
      assertEquals(TileFixture.color(1, 1), colorOf(cache.getMapTile(id)));
      // The second get is answered from memory, so only one request reaches the server.
      assertEquals(1, mServer.getRequestCount());
      assertTrue(cache.isMapTileAvailable(id));
   }

   @Test
   public void memoryCacheReportsTheTilesItHolds() throws Exception
   {
      MapTileProvider cache = provider("Provider=CacheMemory\nCacheMemory.Provider=OpenStreetMap\n" + TileFixture.osmUrl(mServer));
      MapTileId id = new MapTileId(1, 1, 1, 1);
      assertEquals(MapTileAvailability.UNAVAILABLE, cache.getMapTileAvailability(id));
      cache.getMapTile(id);
      // Once fetched, the tile is held, so its availability moves from UNAVAILABLE to UP_TO_DATE.
      assertEquals(MapTileAvailability.UP_TO_DATE, cache.getMapTileAvailability(id));
   }

   @Test
   public void fileCacheKeepsTilesOnDisk() throws Exception
   {
      File dir = mTemp.newFolder("cache");
      String text = "Provider=CacheFile\nCacheFile.Provider=OpenStreetMap\nCacheFile.Format=png\nCacheFile.Directory="
            + dir.getPath().replace("\\", "/") + "\n" + TileFixture.osmUrl(mServer);
      MapTileId id = new MapTileId(1, 1, 1, 0);
      assertEquals(TileFixture.color(1, 0), colorOf(provider(text).getMapTile(id)));
      // Tile (1, 0) is stored as z01-s1/y000000/x000001.png: the first folder carries the id's two
      // leading values, then y and x are padded to six digits.
      assertTrue(new File(dir, "z01-s1/y000000/x000001.png").isFile());
      mServer.close();
      // The server is closed, so this new provider over the same directory can only serve what is
      // on disk.
      MapTileProvider cache = provider(text);
      assertTrue(cache.isMapTileAvailable(id));
      assertEquals(MapTileAvailability.UP_TO_DATE, cache.getMapTileAvailability(id));
      assertEquals(TileFixture.color(1, 0), colorOf(cache.getMapTile(id, false, false, true)));
      // Tile (0, 0) was never fetched, so the file cache does not report it.
      assertFalse(cache.isMapTileAvailable(new MapTileId(1, 1, 0, 0)));
   }

   @Test
   public void offlineProviderPaintsItsBackground() throws Exception
   {
      MapTileProvider offline = provider("Provider=Offline\nOffline.Background=#102030\nOffline.TileSize=128\n");
      MapTile tile = offline.getMapTile(new MapTileId(1, 3, 2, 2));
      assertNotNull(tile);
      assertEquals(128, tile.getWidth());
      // #102030 is red 0x10, green 0x20, blue 0x30, and that color fills the tile.
      assertEquals(new Color(0x10, 0x20, 0x30), new Color(tile.getImage().getRGB(5, 5)));
      assertTrue(offline.isMapTileAvailable(new MapTileId(1, 3, 2, 2)));
      // The offline provider makes its tiles itself, so the server sees no request.
      assertEquals(0, mServer.getRequestCount());
   }
}
