package net.brirodor.modules.geomap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Locale;

import javax.imageio.ImageIO;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Logger;
import net.brirodor.util.TimeInterval;

/**
 * {@link MapTileProvider} implementation providing map tiles cached in the
 * file system. The tiles must be covered by JRE supported image formats.
 * Cacheable tiles are stored in image files with the configured file format.
 * 
 * <p>The wrapped provider used as source for tiles not found in the cache may
 * be specified in the {@link MapTileProviderSettings settings} or provided via
 * constructor.</p>
 * 
 * <p>The provider has the {@link #KIND kind} "CacheFile".</p>
 * 
 * <p>The following {@link MapTileProviderSettings settings} are used by the
 * provider:</p>
 * 
 * <table border="1">
 * <tr>
 * 	<th>Property Name</th>
 * 	<th>Default Value</th>
 * 	<th>Additional Details</th>
 * </tr>
 * <tr>
 * 	<td><code>CacheFile.Provider</code></td>
 * 	<td><i>default provider of the settings</i></td>
 * 	<td><p>The provider to be used as source for tiles not found in the cache.</p></td>
 * </tr>
 * <tr>
 * 	<td><code>CacheFile.Directory</code></td>
 * 	<td><i>none</i></td>
 * 	<td><p>The directory where cached files should be stored in.</p></td>
 * </tr>
 * <tr>
 * 	<td><code>CacheFile.Format</code></td>
 * 	<td><code>"jpg"</code></td>
 * 	<td><p>The image format used for writing the cached image files, also used
 * 		as file suffix.</p></td>
 * </tr>
 * <tr>
 * 	<td><code>CacheFile.AllowUpdate</code></td>
 * 	<td><code>true</code></td>
 * 	<td><p>Controls whether the source provider is permitted to store map tiles to
 * 		the cache. Any value other than <code>"false"</code> (ignoring case)
 * 		permits it.</p></td>
 * </tr>
 * <tr>
 * 	<td><code>CacheFile.MaxAge</code></td>
 * 	<td><code>null</code> (age is irrelevant)</td>
 * 	<td><p>Specifies the maximum age for cached tiles in
 * 		{@link TimeInterval#parseDuration(String) TimeInterval.parseDuration()}
 * 		format. Cached tiles which are older than the specified age will be
 * 		outdated and treated as non-existent unless outdated tiles are
 * 		accepted.</p></td>
 * </tr>
 * </table>
 * 
 */
public final class MapTileProviderImplCacheFile extends MapTileProviderCacheBase
{
	
	//------------------------------------------------------------------------------------------------------
	// CLASS ATTRIBUTES
	//------------------------------------------------------------------------------------------------------
	
	public static final String KIND = "CacheFile";

	private static final Logger LOG2 = Logger.getLogger(MapTileProviderImplCacheFile.class);

	private static final String PROVIDER_PROPERTY = "CacheFile.Provider";

	private static final String DIRECTORY_PROPERTY = "CacheFile.Directory";

	private static final String FORMAT_PROPERTY = "CacheFile.Format";

	private static final String ALLOW_UPDATE_PROPERTY = "CacheFile.AllowUpdate";

	private static final String MAX_AGE_PROPERTY = "CacheFile.MaxAge";

	private static final String DEFAULT_FORMAT = "jpg";

	/**
	 * Layout is zoom/scale directory, then y directory, then x file, with x and y in six hex
	 * digits. For example, zoom 5, scale 1, y 26, x 10, jpg gives "z05-s1/y00001a/x00000a.jpg".
	 */
	private static final String FILE_NAME_PATTERN = "z%1$02d-s%2$d/y%3$06x/x%4$06x.%5$s";

	/**
	 * A null locale makes String.format apply no localization, so the path stays the same on every
	 * platform locale.
	 */
	private static final Locale LOCALE = null;	// null: no localization is applied in formatting
	
	
	//------------------------------------------------------------------------------------------------------
	// INSTANCE ATTRIBUTES
	//------------------------------------------------------------------------------------------------------
	
	private final File directory;
	
	private final String imageFormat;
	
	
	//------------------------------------------------------------------------------------------------------
	// CONSTRUCTION
	//------------------------------------------------------------------------------------------------------

	public MapTileProviderImplCacheFile(MapTileProvider pcMapTileProvider, File pcCacheDirectory, String pnImageFileFormat)
	{
		super(KIND, pcMapTileProvider);
		
		directory = ArgumentTool.nonNullArgument(pcCacheDirectory, "pCacheDirectory");
		
		// A missing directory is only reported here; it is created lazily when the first tile is
		// stored.
		if (!directory.isDirectory())
		{
			LOG2.warn("will need to create inexistent cache directory: " + directory);
		}
		
		imageFormat = ArgumentTool.nonEmptyWhenTrimmed(pnImageFileFormat, "pImageFileFormat");
	}

	public MapTileProviderImplCacheFile(MapTileProviderSettings pcSetup, MapTileProviderFactory pcMapTileProviderFactory)
	{
		// The source provider is built first from the same settings. If CacheFile.Provider is
		// unset, the factory uses the default kind of the settings.
		this(pcMapTileProviderFactory.createProvider(pcSetup.getProperty(PROVIDER_PROPERTY), pcSetup),
				new File(pcSetup.expandVariables(pcSetup.getProperty(DIRECTORY_PROPERTY))),
				readFormat(pcSetup));
		
		// read cache properties
		String etc = ArgumentTool.nonEmptyWhenTrimmedOrNull(pcSetup.getProperty(ALLOW_UPDATE_PROPERTY));
		// Only a literal "false", ignoring case, disables updates; a missing or blank value
		// enables them.
		setAllowCacheUpdate(etc == null || !"false".equalsIgnoreCase(etc));
		
		try
		{
			etc = ArgumentTool.nonEmptyWhenTrimmedOrNull(pcSetup.getProperty(MAX_AGE_PROPERTY));
			// A missing MaxAge maps to 0, which disables age checks.
			setMaxTileAgeMillis(etc == null ? 0L : TimeInterval.parseDuration(etc));
		}
		catch (ParseException e)
		{
			throw new IllegalArgumentException("invalid max age: " + e, e);
		}
	}
	
	private static String readFormat(MapTileProviderSettings pcSetup)
	{
		String pattern = ArgumentTool.nonEmptyWhenTrimmedOrNull(pcSetup.getProperty(FORMAT_PROPERTY));
		return (pattern != null ? ArgumentTool.nonEmptyWhenTrimmed(pattern, FORMAT_PROPERTY) : DEFAULT_FORMAT);
	}
	
	
	//------------------------------------------------------------------------------------------------------
	// MAP TILE LOADING
	//------------------------------------------------------------------------------------------------------
	
	@Override
	protected synchronized final MapTile getMapTileFromCache(MapTileId pcTileId)
	{
		// check availability of image in file system
		File file = tileFile(pcTileId);
		
		if (file.isFile())
		{
			// read file contents
			if (LOG2.isInfoEnabled())
			{
				if (LOG2.isDebugEnabled())
				{
					LOG2.debug(getKind() + ": loading image for tile ID: " + pcTileId);
					LOG2.debug("  " + file);
				}
				else
				{
					LOG2.info(getKind() + ": loading " + pcTileId + ": " + file);
				}
			}
			
			try
			{
				FileInputStream cIn = new FileInputStream(file);
				try
				{
					BufferedImage cImage = ImageIO.read(cIn);
					if (cImage != null)
					{
						// The file's modification time serves as the tile time stamp, so the age
						// check in the base class measures file age.
						return new MapTile(pcTileId, cImage, file.lastModified(), false);
					}
					else
					{
						LOG2.warn("ignoring unsupported image format in " + file);
						return null;
					}
				}
				finally
				{
					cIn.close();
				}
			}
			catch (IOException e)
			{
				LOG2.error("could not load image for map tile " + pcTileId);
				LOG2.error("  reason: " + e);
			}
		}
		
		// A read failure, like an unreadable image, is reported as a miss, so the tile is fetched
		// again from the source.
		return null;	// not available
	}
	
	@Override
	protected synchronized final void storeMapTileToCache(MapTile pcMapTile)
	{
		// Tiles that forbid persistent caching, such as those from the offline provider, are never
		// written to disk.
		if (pcMapTile.isAllowPersistentCaching())
		{
			File file = tileFile(pcMapTile.getId());
			
			if (LOG2.isInfoEnabled())
			{
				if (LOG2.isDebugEnabled())
				{
					LOG2.debug(getKind() + ": storing image for tile ID: " + pcMapTile.getId());
					LOG2.debug("  " + file);
				}
				else
				{
					LOG2.info(getKind() + ": storing " + pcMapTile.getId() + ": " + file);
				}
			}
			
			// write image to file
			try
			{
				File parentDir = file.getParentFile();
				if (!parentDir.isDirectory())
				{
					// The result of mkdirs is not checked; a failure shows up when the output
					// stream is opened below.
					parentDir.mkdirs();	// try to create the directory tree if it does not exist yet
				}
				
				try (FileOutputStream cOut = new FileOutputStream(file))
				{
					if (!ImageIO.write(pcMapTile.getImage(), imageFormat, cOut))
					{
						throw new Exception("could not save " + imageFormat + " file: " + file);
					}
					cOut.flush();
				}
			}
			catch (Exception e)
			{
				LOG2.error("could not store image for map tile " + pcMapTile.getId(), e);
				// Removes any partially written file so that a later lookup does not find a
				// truncated image.
				if (!file.delete())
				{
					LOG2.warn("could not delete corrupt tile file: " + file);
				}
			}
		}
		else if (LOG2.isDebugEnabled())
		{
			LOG2.debug(getKind() + ": not storing uncacheable tile ID: " + pcMapTile.getId());
		}
	}
	
	private File tileFile(MapTileId pcTileId)
	{
		String pcPath = String.format(LOCALE, FILE_NAME_PATTERN, pcTileId.getZoom(), Integer.valueOf(pcTileId.getScale()), pcTileId.getY(), pcTileId.getX(), imageFormat);
		return new File(directory, pcPath);
	}

	@Override
	public final MapTileAvailability getMapTileAvailability(MapTileId pcTileId)
	{
		File file = tileFile(pcTileId);
		// Empty files count as unavailable here, but getMapTileFromCache would still try to read
		// them.
		if (file.isFile() && file.length() > 0L)
		{
			long maxAgeMillis = getMaxTileAgeMillis();
			if (maxAgeMillis == 0L)
			{
				return MapTileAvailability.UP_TO_DATE;
			}
			else
			{
				// Unlike the base class check, a tile exactly at the limit counts as up to date
				// here as well.
				return (System.currentTimeMillis() - file.lastModified() <= maxAgeMillis) ? MapTileAvailability.UP_TO_DATE : MapTileAvailability.OUTDATED;
			}
		}
		else
		{
			return MapTileAvailability.UNAVAILABLE;
		}
	}

	@Override
	public final boolean isMapTileAvailable(MapTileId pcTileId)
	{
		// A file on disk is enough; its age is not considered in this check.
		return (tileFile(pcTileId).isFile() || super.isMapTileAvailable(pcTileId));
	}
	
}
