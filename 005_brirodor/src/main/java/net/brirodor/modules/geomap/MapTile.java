package net.brirodor.modules.geomap;

import java.awt.image.BufferedImage;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * Instances of this type represent a map tile within a map.
 */
public final class MapTile
{

	/**
	 * Initializes a new tile.
	 * 
	 * @param pId
	 *           is the id of the new tile; may not be {@code null}
	 * @param pImage
	 *           is the image data of the new tile; may not be {@code null}
	 * @param pTimeStamp
	 *           is a timestamp of the new tile
	 * @param pAllowPersistentCaching
	 *           specifies whether this tile is allowed to be persistently cached
	 */
	public MapTile(final MapTileId pId, final BufferedImage pImage, final long pTimeStamp,
			final boolean pAllowPersistentCaching)
	{
		// Id and image are required; the timestamp and caching flag accept any value.
		id = ArgumentTool.nonNullArgument(pId, "pId");
		image = ArgumentTool.nonNullArgument(pImage, "pImage");
		timeStamp = pTimeStamp;
		allowPersistentCaching = pAllowPersistentCaching;
	}

	public final MapTileId getId()
	{
		return id;
	}

	public final BufferedImage getImage()
	{
		return image;
	}

	public final int getWidth()
	{
		// BufferedImage ignores the observer, so passing null gives the real size at once.
		return image.getWidth(null);
	}

	public final int getHeight()
	{
		return image.getHeight(null);
	}

	public final long getTimeStamp()
	{
		return timeStamp;
	}

	public final boolean isAllowPersistentCaching()
	{
		return allowPersistentCaching;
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
		final MapTile other = (MapTile)pObject;
		// Equality compares the image with EqualTool, so two tiles with the same id but different
		// image objects may be unequal, depending on how EqualTool compares images.
		return EqualTool.equals(id, other.id) && EqualTool.equals(image, other.image) && timeStamp == other.timeStamp
				&& allowPersistentCaching == other.allowPersistentCaching;
	}

	@Override
	public final int hashCode()
	{
		// The class hash is mixed in, consistent with equals requiring the exact same class.
		return HashTool.combine(getClass().hashCode(), computeHashCode());
	}

	private int computeHashCode()
	{
		return HashTool.combine(new int[] {HashTool.compute(id), HashTool.compute(image), HashTool.compute(timeStamp),
				HashTool.compute(allowPersistentCaching)});
	}

	@Override
	public String toString()
	{
		// Calls getWidth and getHeight, which read the image; the id and image are never null, so
		// this cannot fail on null.
		return id.toString() + "," + getWidth() + "x" + getHeight();
	}

	private final MapTileId id;
	private final BufferedImage image;
	private final long timeStamp;
	private final boolean allowPersistentCaching;

}
