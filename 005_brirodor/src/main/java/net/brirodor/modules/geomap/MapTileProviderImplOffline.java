package net.brirodor.modules.geomap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.ColorTool;
import net.brirodor.util.Logger;

/**
 * {@link MapTileProvider} implementation not providing online sources of map
 * tiles which can be used to provide combined access to multiple offline cached
 * map tiles.
 * 
 * <p>The provider has the {@link #KIND kind} "Offline".</p>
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
 * 	<td><code>Offline.MinScale</code></td>
 * 	<td><code>0</code></td>
 * 	<td><p>The scale which should be reported as minimum scale. Must not be
 * 		negative.</p></td>
 * </tr>
 * <tr>
 * 	<td><code>Offline.MaxScale</code></td>
 * 	<td><code>10</code></td>
 * 	<td><p>The scale which should be reported as maximum scale. Must not be
 * 		negative.</p></td>
 * </tr>
 * <tr>
 * 	<td><code>Offline.MinZoom</code></td>
 * 	<td><code>0</code></td>
 * 	<td><p>The zoom level which should be reported as minimum level. Must not be
 * 		negative.</p></td>
 * </tr>
 * <tr>
 * 	<td><code>Offline.MaxZoom</code></td>
 * 	<td><code>20</code></td>
 * 	<td><p>The zoom level which should be reported as maximum level. Must not be
 * 		negative.</p></td>
 * </tr>
 * <tr>
 * 	<td><code>Offline.TileSize</code></td>
 * 	<td><code>256</code></td>
 * 	<td><p>The map tile size in pixels, regardless of its scale. Must not be
 * 		negative.</p></td>
 * </tr>
 * <tr>
 * 	<td><code>Offline.Background</code></td>
 * 	<td><code>Color.GRAY.darker()</code></td>
 * 	<td><p>The background color to be drawn into empty map tile images (i.e. in
 * 		areas where there is no tile data available.</p>
 * 		<p>See {@link ColorTool#parseColor(String, Color) ColorTool.parseColor()}.</p></td>
 * </tr>
 * <tr>
 * 	<td><code>Offline.Copyright</code></td>
 * 	<td><code>null</code></td>
 * 	<td><p>An optional copyright text to display in the map panel of the GUI.</p></td>
 * </tr>
 * </table>
 * 
 */
public final class MapTileProviderImplOffline extends MapTileProviderImplBase
{
	
	//------------------------------------------------------------------------------------------------------
	// CLASS ATTRIBUTES
	//------------------------------------------------------------------------------------------------------
	
	public static final String KIND = "Offline";

	private static final Logger LOG = Logger.getLogger(MapTileProviderImplOffline.class);
	
	private static final String MIN_SCALE_PROPERTY = "Offline.MinScale";
	
	private static final String MAX_SCALE_PROPERTY = "Offline.MaxScale";
	
	private static final String MIN_ZOOM_PROPERTY = "Offline.MinZoom";
	
	private static final String MAX_ZOOM_PROPERTY = "Offline.MaxZoom";
	
	private static final String TILE_SIZE_PROPERTY = "Offline.TileSize";
	
	private static final String BACKGROUND_PROPERTY = "Offline.Background";
	
	private static final String COPYRIGHT_PROPERTY = "Offline.Copyright";
	
	private static final int DEFAULT_MIN_SCALE = 0;
	
	private static final int DEFAULT_MAX_SCALE = 10;

	private static final int DEFAULT_MIN_ZOOM = 0;
	
	private static final int DEFAULT_MAX_ZOOM = 20;
	
	private static final int DEFAULT_TILE_SIZE = 256;
	
	private static final Color DEFAULT_BACKGROUND = Color.GRAY.darker();
	
	
	//------------------------------------------------------------------------------------------------------
	// INSTANCE ATTRIBUTES
	//------------------------------------------------------------------------------------------------------
	
	private final int tileSize;
	
	private final Color background;

	private final String copyright;
	
	private BufferedImage tileImage;
	
	
	//------------------------------------------------------------------------------------------------------
	// CONSTRUCTION
	//------------------------------------------------------------------------------------------------------
	
	public MapTileProviderImplOffline(MapTileProviderSettings pcSetup)
	{
		// Each range bound is parsed on its own, so only negative values and min greater than max
		// are rejected.
		super(KIND, readIntSetting(pcSetup, MIN_SCALE_PROPERTY, DEFAULT_MIN_SCALE), readIntSetting(pcSetup, MAX_SCALE_PROPERTY, DEFAULT_MAX_SCALE), readIntSetting(pcSetup, MIN_ZOOM_PROPERTY, DEFAULT_MIN_ZOOM), readIntSetting(pcSetup, MAX_ZOOM_PROPERTY, DEFAULT_MAX_ZOOM));
		
		// A tile size of 0 passes nonNegativeValue, and the BufferedImage constructor then throws
		// when the first tile is loaded.
		tileSize = readIntSetting(pcSetup, TILE_SIZE_PROPERTY, DEFAULT_TILE_SIZE);
		background = ColorTool.parseColor(pcSetup.getProperty(BACKGROUND_PROPERTY), DEFAULT_BACKGROUND);
		
		copyright = ArgumentTool.nonEmptyWhenTrimmedOrNull(pcSetup.getProperty(COPYRIGHT_PROPERTY, null));
	}
	
	private static int readIntSetting(MapTileProviderSettings pcSetup, String pnKey, int pnDefault)
	{
		String pnValue = ArgumentTool.nonEmptyWhenTrimmedOrNull(pcSetup.getProperty(pnKey));
		if (pnValue != null)
		{
			return ArgumentTool.nonNegativeValue(Integer.parseInt(pnValue), pnKey);
		}
		else
		{
			return pnDefault;
		}
	}
	
	
	//------------------------------------------------------------------------------------------------------
	// INTERFACE CHECK
	//------------------------------------------------------------------------------------------------------

	@Override
	public final String getCopyright()
	{
		return copyright;
	}
	
	@Override
	public final int getTileSize(int pnScale)
	{
		return tileSize;
	}
	
	@Override
	protected final BufferedImage loadMapTileImage(MapTileId pcTileId, boolean pbAllowOptimistic, boolean pbForceReload, boolean pbAcceptOutdated)
	{
		if (LOG.isDebugEnabled())
			LOG.debug(getKind() + ": unavailable image for tile ID: " + pcTileId);
		
		// helper optimization of this map tile provider implementation: all tiles use the same image
		// => keep it as instance attribute to save some memory
		
		if (tileImage == null)
		{
			// create background image
			BufferedImage cImage = new BufferedImage(tileSize, tileSize, BufferedImage.TYPE_INT_ARGB);
	
			// fill with background color
			Graphics2D cGr = (Graphics2D) cImage.getGraphics();
			try
			{
				cGr.setColor(background);
				cGr.fillRect(0, 0, tileSize, tileSize);
			}
			finally
			{
				// The graphics context is released even if painting fails, so the native resources
				// it holds are freed.
				cGr.dispose();
			}
			
			tileImage = cImage;
		}
		
		return tileImage;
	}
	
	@Override
	public final boolean isMapTileAvailable(MapTileId pcTileId)
	{
		return true;	// every tile is painted from the background color
	}
	
	@Override
	public final boolean isAllowPersistentCaching()
	{
		// This keeps file caches from storing the placeholder images.
		return false;
	}
	
}
