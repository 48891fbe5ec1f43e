package net.brirodor.modules.geomap;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * Instances of this type provide access to tiled map data.
 * <p/>
 * A map tile is a quadratic image identified by a scale factor, a zoom factor
 * and its x and y coordinates. On a given zoom level a complete map is made up
 * by {@link #getTileCount(int) a number of tiles} in horizontal and vertical
 * dimension; the side length of a tile depends on the scale factor.
 */
public interface MapTileProvider
{

	/**
	 * Gets the kind of this tile provider.
	 */
	String getKind();

	/**
	 * Gets the copyright of the delivered tiles.
	 */
	String getCopyright();

	/**
	 * Gets the minimal scale factor supported.
	 */
	int getMinScale();

	/**
	 * Gets the maximal scale factor supported.
	 */
	int getMaxScale();

	/**
	 * Gets the minimal zoom factor supported.
	 */
	int getMinZoom();

	/**
	 * Gets the maximal zoom factor supported.
	 */
	int getMaxZoom();

	/**
	 * Gets the number of tiles available on one axis of each map at the specified
	 * zoom factor.
	 */
	int getTileCount(int pZoom);

	/**
	 * Gets the side length of quadratic tiles at the specified scale factor.
	 */
	int getTileSize(int pScale);

	/**
	 * Gets the id of the map tile for the specified coordinates and zoom factor.
	 * 
	 * @param pLong
	 *           is the longitude value to look for
	 * @param pLat
	 *           is the latitude value to look for
	 * @param pZoom
	 *           is the zoom factor to make tiles on
	 * @param pScale
	 *           is the scale factor to make tiles on
	 * 
	 * @return the tile id
	 */
	MapTileId coordsToTileId(double pLong, double pLat, int pZoom, int pScale);

	/**
	 * Gets the pixel of the map image for the specified coordinates and zoom
	 * factor.
	 * 
	 * @param pLong
	 *           is the longitude value to look for
	 * @param pLat
	 *           is the latitude value to look for
	 * @param pZoom
	 *           is the zoom factor to make pixel on
	 * @param pScale
	 *           is the scale factor to make pixel on
	 * 
	 * @return the pixel
	 */
	Point coordsToPixel(double pLong, double pLat, int pZoom, int pScale);

	/**
	 * Gets the coordinates corresponding to the specified pixel in the map.
	 * 
	 * @param pX
	 *           is the x value of the pixel to look for
	 * @param pY
	 *           is the y value of the pixel to look for
	 * @param pZoom
	 *           is the zoom factor to make coordinates on
	 * @param pScale
	 *           is the scale factor to make coordinates on
	 * 
	 * @return the coordinates (longitude value and latitude value)
	 */
	Point2D.Double pixelToCoords(int pX, int pY, int pZoom, int pScale);

	/**
	 * Gets the map tile corresponding to the specified id.
	 * 
	 * @param pId
	 *           is the id to get the map tile for
	 * 
	 * @return the matching tile or {@code null} if there is no such
	 */
	MapTile getMapTile(MapTileId pId);

	/**
	 * Gets the map tile corresponding to the specified id.
	 * 
	 * @param pId
	 *           is the id to get the map tile for
	 * @param pEnableDownload
	 *           specifies whether it is allowed to download the tile as required
	 * 
	 * @return the matching tile or {@code null} if there is no such
	 */
	MapTile getMapTile(MapTileId pId, boolean pEnableDownload);

	/**
	 * Gets the map tile corresponding to the specified id.
	 * 
	 * @param pId
	 *           is the id to get the map tile for
	 * @param pEnableCache
	 *           specifies whether it is allowed to cache the tile
	 * @param pEnableDownload
	 *           specifies whether it is allowed to download the tile as required
	 * 
	 * @return the matching tile or {@code null} if there is no such
	 */
	MapTile getMapTile(MapTileId pId, boolean pEnableCache, boolean pEnableDownload);

	/**
	 * Gets the map tile corresponding to the specified id.
	 * 
	 * @param pId
	 *           is the id to get the map tile for
	 * @param pEnableCache
	 *           specifies whether it is allowed to cache the tile
	 * @param pEnableDownload
	 *           specifies whether it is allowed to download the tile as required
	 * @param pForceCache
	 *           specifies whether caching is forced to proceed
	 * 
	 * @return the matching tile or {@code null} if there is no such
	 */
	MapTile getMapTile(MapTileId pId, boolean pEnableCache, boolean pEnableDownload, boolean pForceCache);

	/**
	 * Gets the availability of a map tile corresponding to the specified id.
	 * 
	 * @param pId
	 *           is the id to check availability for
	 * 
	 * @return the availability of the tile
	 */
	MapTileAvailability getMapTileAvailability(MapTileId pId);

	/**
	 * Checks the availability of a map tile corresponding to the specified id.
	 * 
	 * @param pId
	 *           is the id to check availability for
	 * 
	 * @return whether the tile in question is actually available
	 */
	boolean isMapTileAvailable(MapTileId pId);

	/**
	 * Checks whether map tiles provided by this provider are allowed to be
	 * persistently cached.
	 * 
	 * @return the flag
	 */
	boolean isAllowPersistentCaching();

}
