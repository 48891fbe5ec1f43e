/*
 * Keeps recently used map tiles in a bounded in-memory map in front of a wrapped provider. The
 * base class asks getMapTileFromCache first and calls storeMapTileToCache after loading from the
 * source. The map is access-ordered, so each lookup through get moves a tile to the most recent
 * end. Once a put pushes the size over the limit, the least recently accessed entry is dropped.
 * Tile age is checked against the max age that the settings constructor reads, where zero means
 * that age is ignored.
 */
package net.brirodor.modules.geomap;

import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Logger;
import net.brirodor.util.TimeInterval;

public final class MapTileProviderImplCacheMemory extends MapTileProviderCacheBase
{
	
	//------------------------------------------------------------------------------------------------------
	// CLASS ATTRIBUTES
	//------------------------------------------------------------------------------------------------------
	
	/**
	 * The provider kind.
	 */
	public static final String KIND = "CacheMemory";

	/**
	 * The minimum value which may be used for limiting the cache size.
	 */
	public static final int MINIMUM_CACHE_SIZE_LIMIT = 1;
	
	/**
	 * The maximum value which may be used for limiting the cache size.
	 */
	public static final int MAXIMUM_CACHE_SIZE_LIMIT = 8192;

	/**
	 * The default value used for limiting the cache size.
	 */
	public static final int DEFAULT_CACHE_SIZE_LIMIT = 256;
	
	private static final Logger LOG3 = Logger.getLogger(MapTileProviderImplCacheMemory.class);

	private static final String PROVIDER_PROPERTY = "CacheMemory.Provider";

	private static final String SIZE_LIMIT_PROPERTY = "CacheMemory.SizeLimit";

	private static final String MAX_AGE_PROPERTY = "CacheMemory.MaxAge";

	/**
	 * Used by the settings constructor when no size limit is configured; the one-argument
	 * constructor uses DEFAULT_CACHE_SIZE_LIMIT instead.
	 */
	private static final int FALLBACK_SIZE_LIMIT = 16;
	
	
	//------------------------------------------------------------------------------------------------------
	// INSTANCE ATTRIBUTES
	//------------------------------------------------------------------------------------------------------
	
	private final int sizeLimit;

	private final LinkedHashMap<MapTileId, MapTile> cache;
	
	
	//------------------------------------------------------------------------------------------------------
	// CONSTRUCTION
	//------------------------------------------------------------------------------------------------------
	
	/**
	 * Creates a map tile provider implementation with the specified wrapped map tile
	 * provider and the default {@link #DEFAULT_CACHE_SIZE_LIMIT}.
	 * 
	 * @param pcMapTileProvider The map tile provider to be wrapped. Must not
	 * 		be <code>null</code>.
	 */
	public MapTileProviderImplCacheMemory(MapTileProvider pcMapTileProvider)
	{
		this(pcMapTileProvider, DEFAULT_CACHE_SIZE_LIMIT);
	}
	
	public MapTileProviderImplCacheMemory(MapTileProvider pcMapTileProvider, int pnSizeLimit)
	{
		super(KIND, pcMapTileProvider);
		
		// The result also sets the initial capacity of the map below.
		sizeLimit = ArgumentTool.valueInRange(pnSizeLimit, MINIMUM_CACHE_SIZE_LIMIT, MAXIMUM_CACHE_SIZE_LIMIT);
		
		// access-ordered map, evicting the least recently used entry beyond the size limit
		cache = new LinkedHashMap<MapTileId, MapTile>(sizeLimit, 0.75f, true)
		{
			private static final long serialVersionUID = -458945586139001364L;
			
			@Override
			protected boolean removeEldestEntry(Map.Entry<MapTileId, MapTile> eldest)
			{
				// This runs after each put, so the size can be at most one over the limit here.
				// For example, with a limit of 2: put A, put B, get A, put C gives size 3, and B
				// (least recently accessed) is removed.
				boolean remove = (size() > sizeLimit);
				if (remove && LOG3.isDebugEnabled())
					LOG3.debug(getKind() + ": removing entry from cache: " + eldest.getKey());
				return remove;
			}
		};
	}

	public MapTileProviderImplCacheMemory(MapTileProviderSettings pcSetup, MapTileProviderFactory pcMapTileProviderFactory)
	{
		// A missing provider property passes null, so the factory falls back to the settings'
		// default kind or active setup.
		this(pcMapTileProviderFactory.createProvider(pcSetup.getProperty(PROVIDER_PROPERTY), pcSetup),
				readSizeLimit(pcSetup));
		
		// read cache properties
		try
		{
			String etc = ArgumentTool.nonEmptyWhenTrimmedOrNull(pcSetup.getProperty(MAX_AGE_PROPERTY));
			// A missing or blank max age becomes 0, which disables the age check in the base
			// class.
			setMaxTileAgeMillis(etc == null ? 0L : TimeInterval.parseDuration(etc));
		}
		catch (ParseException e)
		{
			throw new IllegalArgumentException("invalid max age: " + e, e);
		}
	}
	
	private static int readSizeLimit(MapTileProviderSettings pcSetup)
	{
		String etc = ArgumentTool.nonEmptyWhenTrimmedOrNull(pcSetup.getProperty(SIZE_LIMIT_PROPERTY));
		// Text that is not a number throws NumberFormatException from parseInt before the positive
		// check runs.
		return (etc != null ? ArgumentTool.positiveValue(Integer.parseInt(etc), SIZE_LIMIT_PROPERTY) : FALLBACK_SIZE_LIMIT);
	}
	
	
	//------------------------------------------------------------------------------------------------------
	// MAP TILE LOADING
	//------------------------------------------------------------------------------------------------------
	
	@Override
	protected final MapTile getMapTileFromCache(MapTileId pcTileId)
	{
		// Because the map is access-ordered, a hit here refreshes the tile's position in the
		// eviction order.
		return cache.get(pcTileId);
	}

	@Override
	protected final void storeMapTileToCache(MapTile pcMapTile)
	{
		cache.put(pcMapTile.getId(), pcMapTile);
	}
	
	@Override
	public final MapTileAvailability getMapTileAvailability(MapTileId pcTileId)
	{
		// This also uses get, so an availability query counts as an access and delays the tile's
		// eviction.
		MapTile cMapTile = cache.get(pcTileId);
		if (cMapTile == null)
			return super.getMapTileAvailability(pcTileId);
		long maxAgeMillis = getMaxTileAgeMillis();
		// For example, a max age of 60000 ms and a tile stamped 90000 ms ago gives OUTDATED.
		return (maxAgeMillis == 0L || System.currentTimeMillis() - cMapTile.getTimeStamp() <= maxAgeMillis) ? MapTileAvailability.UP_TO_DATE : MapTileAvailability.OUTDATED;
	}

	@Override
	public final boolean isMapTileAvailable(MapTileId pcTileId)
	{
		// containsKey does not change the access order, unlike get.
		return (cache.containsKey(pcTileId) || super.isMapTileAvailable(pcTileId));
	}
	
}
