package net.brirodor.modules.geomap;

import net.brirodor.util.ReplacementMapper;

/**
 * {@link MapTileProvider} implementation using tiles from Bing Maps.
 * 
 * <p>The provider has the {@link #KIND kind} "BingMaps".</p>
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
 * 	<td><code>BingMaps.URL</code></td>
 * 	<td><code>"http://t0.tiles.virtualearth.net/tiles/a${MapTile.QuadKey}.jpeg?g=1&mkt=en-US"</code></td>
 * 	<td><p>Map tile image request URL template which should contain the
 * 		placeholders <code>"${MapTile.QuadKey}"</code>.</p></td>
 * </tr>
 * </table>
 * 
 */
public final class MapTileProviderImplBingMaps extends MapTileProviderURLBase
{
	
	//------------------------------------------------------------------------------------------------------
	// CLASS ATTRIBUTES
	//------------------------------------------------------------------------------------------------------
	
	public static final String KIND = "BingMaps";

	/**
	 * Display as copyright in the UI.
	 */
	private static final String COPYRIGHT = "Microsoft, All rights reserved.";
	
	private static final String URL_PROPERTY = "BingMaps.URL";
	
	private static final String DEFAULT_URL = "http://t0.tiles.virtualearth.net/tiles/a${MapTile.QuadKey}.jpeg?g=1&mkt=en-US";
	
	private static final int MIN_SCALE = 1;
	
	private static final int MAX_SCALE = 1;

	/**
	 * Zoom starts at 1, because a zoom of 0 would produce an empty quad key.
	 */
	private static final int MIN_ZOOM = 1;
	
	private static final int MAX_ZOOM = 23;
	
	private static final int TILE_SIZE = 256;
	
	
	//------------------------------------------------------------------------------------------------------
	// CONSTRUCTION
	//------------------------------------------------------------------------------------------------------
	
	public MapTileProviderImplBingMaps(MapTileProviderSettings pcSetup)
	{
		super(KIND, MIN_SCALE, MAX_SCALE, MIN_ZOOM, MAX_ZOOM, pcSetup.getProperty(URL_PROPERTY, DEFAULT_URL));
	}
	
	
	//------------------------------------------------------------------------------------------------------
	// ABSTRACT METHODS - IMPLEMENTATION
	//------------------------------------------------------------------------------------------------------

	@Override
	public final String getCopyright()
	{
		return COPYRIGHT;
	}
	
	/**
	 * @return Always the same value (256).
	 */
	@Override
	public final int getTileSize(int pnScale)
	{
		return TILE_SIZE;
	}


	//------------------------------------------------------------------------------------------------------
	// SPECIALIZED METHODS
	//------------------------------------------------------------------------------------------------------
	
	@Override
	protected void setupVariables(ReplacementMapper pcMapper, MapTileId pcTileId)
	{
		super.setupVariables(pcMapper, pcTileId);
		
		// additional ${MapTile.QuadKey} variable
		pcMapper.setVariable("MapTile.QuadKey", toQuadKey(pcTileId.getX(), pcTileId.getY(), pcTileId.getZoom()));
	}
	
	/**
	 * Builds one digit per zoom level, from the most significant bit down to the least significant
	 * bit. The x bit adds 1 and the y bit adds 2. For example, x=3, y=5, zoom=3: bit 2 gives x0+y1
	 * = '2', bit 1 gives x1+y0 = '1', bit 0 gives x1+y1 = '3', so the result is "213".
	 */
	private static String toQuadKey(int x, int y, int zoom)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = zoom; i > 0; i--)
		{
			char digit = '0';
			int mask = 1 << (i - 1);
			if ((x & mask) != 0)
			{
				digit++;
			}
			if ((y & mask) != 0)
			{
				digit++;
				digit++;
			}
			sb.append(digit);
		}
		return sb.toString();
	}
	
}
