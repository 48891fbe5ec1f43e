package net.brirodor.modules.geomap;

import net.brirodor.util.HashTool;

/**
 * A map tile id consisting of the required map scale factor and the parameters
 * specifying the actual tile.
 */
public final class MapTileId
{

	/**
	 * Initializes a new id.
	 * 
	 * @param pScale
	 *           is the scale factor of the tile
	 * @param pZoom
	 *           is the zoom factor of the tile
	 * @param pX
	 *           is the x coordinate of the tile
	 * @param pY
	 *           is the y coordinate of the tile
	 */
	public MapTileId(final int pScale, final int pZoom, final int pX, final int pY)
	{
		scale = pScale;
		zoom = pZoom;
		x = pX;
		y = pY;
	}

	public final int getScale()
	{
		return scale;
	}

	public final int getZoom()
	{
		return zoom;
	}

	public final int getX()
	{
		return x;
	}

	public final int getY()
	{
		return y;
	}

	@Override
	public final boolean equals(Object pObject)
	{
		if(pObject == this)
			return true;
		if(pObject == null || getClass() != pObject.getClass())
			return false;
		return isSameAs(pObject);
	}

	private boolean isSameAs(final Object pObject)
	{
		final MapTileId other = (MapTileId)pObject;
		// All four values must match; ids that differ only in scale are different keys.
		return scale == other.scale && zoom == other.zoom && x == other.x && y == other.y;
	}

	@Override
	public final int hashCode()
	{
		// Equal ids give equal hashes, which lets MapTileId serve as a key in hash-based caches.
		return HashTool.combine(getClass().hashCode(), computeHashCode());
	}

	private int computeHashCode()
	{
		return HashTool.combine(new int[] {
				HashTool.compute(scale), HashTool.compute(zoom), HashTool.compute(x), HashTool.compute(y)});
	}

	@Override
	public String toString()
	{
		return "s=" + scale + ",z=" + zoom + ",x=" + x + ",y=" + y;
	}

	private final int scale;
	private final int zoom;
	private final int x;
	private final int y;

}
