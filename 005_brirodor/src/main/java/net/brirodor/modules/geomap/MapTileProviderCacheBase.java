package net.brirodor.modules.geomap;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Logger;
import net.brirodor.util.TimeInterval;

/**
 * Base class for {@link MapTileProvider} interface implementations which wrap
 * around another implementation to provide additional caching capabilities.
 * Sub-classes deal with the caching in a resource-specific manner, e.g.
 * {@link MapTileProviderImplCacheMemory} or {@link MapTileProviderImplCacheFile}.
 */
public abstract class MapTileProviderCacheBase extends MapTileProviderWrapperBase
{
	
	//------------------------------------------------------------------------------------------------------
	// CLASS ATTRIBUTES
	//------------------------------------------------------------------------------------------------------

	private static final Logger LOG = Logger.getLogger(MapTileProviderCacheBase.class);
	
	
	//------------------------------------------------------------------------------------------------------
	// INSTANCE ATTRIBUTES
	//------------------------------------------------------------------------------------------------------

	private boolean allowCacheUpdate = true;

	/**
	 * Zero means the age of cached tiles is not checked at all; the setter rejects negative
	 * values.
	 */
	private long maxTileAgeMillis;

	
	//------------------------------------------------------------------------------------------------------
	// CONSTRUCTION
	//------------------------------------------------------------------------------------------------------

	protected MapTileProviderCacheBase(String pnKind, MapTileProvider pcMapTileProvider)
	{
		super(pnKind, pcMapTileProvider);
	}


	//------------------------------------------------------------------------------------------------------
	// INTERFACE CHECK
	//------------------------------------------------------------------------------------------------------

	/**
	 * Controls whether newly loaded map tiles should be stored in the cache
	 * (default: <code>true</code>).
	 */
	public final boolean isAllowCacheUpdate()
	{
		return allowCacheUpdate;
	}

	public final void setAllowCacheUpdate(boolean pbAllowCacheUpdate)
	{
		allowCacheUpdate = pbAllowCacheUpdate;
	}

	public final long getMaxTileAgeMillis()
	{
		return maxTileAgeMillis;
	}

	public final void setMaxTileAgeMillis(long maxTileAgeMillis)
	{
		this.maxTileAgeMillis = ArgumentTool.nonNegativeValue(maxTileAgeMillis, "pnMaxTileAgeMillis");
	}


	//------------------------------------------------------------------------------------------------------
	// MAP TILE LOADING
	//------------------------------------------------------------------------------------------------------

	@Override
	protected final MapTile doGetMapTile(MapTileId tileId, boolean allowOptimistic, boolean forceReload, boolean acceptOutdated)
	{
		if (LOG.isDebugEnabled())
			LOG.debug(getKind() + ": locating tile in cache: " + tileId);
		
		// A forced reload skips the cache lookup entirely, so the source is asked even when a
		// cached tile exists.
		MapTile mapTile = (forceReload ? null : getMapTileFromCache(tileId));
		String cacheState = (mapTile != null ? "in cache" : "not found");
		
		if (mapTile != null)
		{
			// Age is measured from the tile's own time stamp, so a tile whose stamp lies in the
			// future counts as up to date.
			if (maxTileAgeMillis > 0L)	// do we need an up-to-date tile?
			{
				long tileAge = System.currentTimeMillis() - mapTile.getTimeStamp();
				// The comparison is strict: a tile exactly maxTileAgeMillis old is still accepted
				// as up to date.
				if (tileAge > maxTileAgeMillis)	// outdated tile?
				{
					if (LOG.isDebugEnabled())
					{
						cacheState = "out of date: age " + TimeInterval.formatDuration(tileAge);
					}
					
					// Dropping the tile here makes the code below fall through to the source, as
					// if the cache had missed.
					if (!acceptOutdated)	// outdated tile not ok for us? => just proceed as if not found.
					{
						mapTile = null;
					}
					else
					{
						cacheState = "accepting " + cacheState;
					}
				}
				else	// no, tile is recent enough.
				{
					cacheState = "up-to-date";
				}
			}
		}
		
		if (mapTile == null)
		{
			
			if (LOG.isDebugEnabled())
				LOG.debug("=> " + (forceReload ? "forced reload" : cacheState));
			
			// The source receives the same flags, so forceReload and acceptOutdated also apply to
			// nested caches.
			mapTile = getSource().getMapTile(tileId, allowOptimistic, forceReload, acceptOutdated);
			
			// Only tiles fetched from the source are stored; a cache hit is never written back,
			// and a null result from the source is never stored.
			if (mapTile != null && allowCacheUpdate)
			{
				
				if (LOG.isDebugEnabled())
					LOG.debug(getKind() + ": storing tile to cache: " + tileId);

				storeMapTileToCache(mapTile);
			}
		}
		else
		{
			if (LOG.isDebugEnabled())
				LOG.debug("=> found: " + cacheState);
		}
		
		return mapTile;
	}

	/**
	 * Returns null when the tile is not cached; the caller then treats it as a miss.
	 */
	protected abstract MapTile getMapTileFromCache(MapTileId tileId);

	protected abstract void storeMapTileToCache(MapTile mapTile);
	
}
