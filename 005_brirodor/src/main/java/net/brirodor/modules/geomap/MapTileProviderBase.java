/*
 * Implements Web Mercator tile math and tile lookup for providers, and leaves scale and zoom
 * limits, tile size and image loading to subclasses. Coordinates go through coordsToPoint, which
 * uses tile size 1 for tile indices and the real tile size for pixels. Every getMapTile overload
 * funnels into the four-argument form, which rejects out-of-range ids before doGetMapTile asks
 * loadMapTileImage for the image.
 */
package net.brirodor.modules.geomap;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import net.brirodor.util.ArgumentTool;

/**
 * Base class for tile providers managing Mercator tiles.
 */
public abstract class MapTileProviderBase
		implements MapTileProvider
{

	/**
	 * Initializes a new instance.
	 * 
	 * @param pKind
	 *           is the kind of the new instance
	 */
	protected MapTileProviderBase(final String pKind)
	{
		kind = ArgumentTool.nonEmptyWhenTrimmed(pKind, "pKind");
	}

	@Override
	public final String getKind()
	{
		return kind;
	}

	@Override
	public String getCopyright()
	{
		return null;
	}

	@Override
	public abstract int getMinScale();

	@Override
	public abstract int getMaxScale();

	@Override
	public abstract int getMinZoom();

	@Override
	public abstract int getMaxZoom();

	/**
	 * pZoom must lie between 0 and 30 for a positive count, because 1 << 31 is negative.
	 */
	@Override
	public final int getTileCount(final int pZoom)
	{
		// 2 ^ pZoom
		return 1 << pZoom;
	}

	@Override
	public abstract int getTileSize(int pScale);

	@Override
	public final MapTileId coordsToTileId(final double pLong, final double pLat, final int pZoom, final int pScale)
	{
		// Tile size 1 makes the point a tile index. For example, lon 0, lat 0 at zoom 1 gives 2
		// units across, x = floor(0.5 × 2) = 1 and y = floor((1 − ln 1 / π) / 2 × 2) = 1, so the
		// result is tile (1, 1). The scale is only stored in the id.
		final Point point = coordsToPoint(pLong, pLat, pZoom, 1);
		return new MapTileId(pScale, pZoom, point.x, point.y);
	}

	@Override
	public final Point coordsToPixel(final double pLong, final double pLat, final int pZoom, final int pScale)
	{
		return coordsToPoint(pLong, pLat, pZoom, getTileSize(pScale));
	}

	private Point coordsToPoint(final double pLong, final double pLat, int pZoom, final int pTileSize)
	{
		final double scaled = pTileSize * getTileCount(pZoom);
		int x = (int)Math.floor((normalizeLongitude(pLong) + 180.0) / 360.0 * scaled);
		final double rlat = Math.toRadians(pLat);
		int y = (int)Math.floor((1.0 - (Math.log(Math.tan(rlat) + 1.0 / Math.cos(rlat)) / Math.PI)) / 2.0 * scaled);
		return new Point(x, y);
	}

	@Override
	public final Point2D.Double pixelToCoords(final int pX, final int pY, int pZoom, final int pScale)
	{
		int scale = getTileCount(pZoom);
		double scaled = getTileSize(pScale) * scale;
		double lon = normalizeLongitude((pX / scaled) * 360.0 - 180.0);
		// Inverse of the Mercator y formula: pY = 0 yields about 85.05°, and pY equal to the map
		// height yields about -85.05°.
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI - ((2.0 * Math.PI * pY) / scaled))));
		return new Point2D.Double(lon, lat);
	}

	private static double normalizeLongitude(double pLong)
	{
		double norm = pLong;
		// Shifts by whole turns into [-180, 180], so 190 becomes -170. Both -180 and 180 stay as
		// they are and map to x = 0 and x = the full map width.
		while(norm < -180.0)
			norm += 360.0;
		while(norm > 180.0)
			norm -= 360.0;
		return norm;
	}

	@Override
	public final MapTile getMapTile(final MapTileId pId)
	{
		return getMapTile(pId, true, false, true);
	}

	@Override
	public final MapTile getMapTile(MapTileId pId, boolean pEnableDownload)
	{
		return getMapTile(pId, true, pEnableDownload, true);
	}

	@Override
	public final MapTile getMapTile(MapTileId pId, boolean pEnableCache, boolean pEnableDownload)
	{
		return getMapTile(pId, pEnableCache, pEnableDownload, true);
	}

	@Override
	public final MapTile getMapTile(MapTileId pId, boolean pEnableCache, boolean pEnableDownload, boolean pForceCache)
	{
		// A null id, or a scale or zoom outside the provider's limits, yields null without loading
		// anything.
		if(pId != null)
		{
			int scale = pId.getScale();
			if(scale >= getMinScale() && scale <= getMaxScale())
			{
				int zoom = pId.getZoom();
				if(zoom >= getMinZoom() && zoom <= getMaxZoom())
					return doGetMapTile(pId, pEnableCache, pEnableDownload, pForceCache);
			}
		}
		return null;
	}

	protected MapTile doGetMapTile(final MapTileId pId, boolean pEnableCache, boolean pEnableDownload,
		boolean pForceCache)
	{
		BufferedImage img = loadMapTileImage(pId, pEnableCache, pEnableDownload, pForceCache);
		return img == null ? null : new MapTile(
			pId, img, System.currentTimeMillis(), isAllowPersistentCaching());
	}

	protected BufferedImage loadMapTileImage(MapTileId pId, boolean pEnableCache, boolean pEnableDownload,
		boolean pForceCache)
	{
		// The default loads nothing, so every tile lookup returns null until a subclass overrides
		// this.
		return null;
	}

	@Override
	public MapTileAvailability getMapTileAvailability(MapTileId pId)
	{
		// Never reports OUTDATED here; availability is a lookup with caching and downloading both
		// disabled.
		return isMapTileAvailable(pId) ? MapTileAvailability.UP_TO_DATE : MapTileAvailability.UNAVAILABLE;
	}

	@Override
	public boolean isMapTileAvailable(MapTileId pId)
	{
		return getMapTile(pId, false, false) != null;
	}

	@Override
	public boolean isAllowPersistentCaching()
	{
		return true;
	}

	@Override
	public String toString()
	{
		return kind;
	}

	private final String kind;

}
