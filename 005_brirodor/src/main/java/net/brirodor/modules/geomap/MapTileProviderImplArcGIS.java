package net.brirodor.modules.geomap;

/**
 * {@link MapTileProvider} implementation using tiles from an ArcGIS map
 * service.
 * 
 * <p>The provider has the {@link #KIND kind} "ArcGIS".</p>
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
 * 	<td><code>ArcGIS.URL</code></td>
 * 	<td><code>"http://services.arcgisonline.com/ArcGIS/rest/services/World_Topo_Map/MapServer/tile/${MapTile.Zoom}/${MapTile.Y}/${MapTile.X}.png"</code></td>
 * 	<td>The map tile image request URL template.</td>
 * </tr>
 * </table>
 * 
 */
public final class MapTileProviderImplArcGIS extends MapTileProviderURLBase {
	
	//------------------------------------------------------------------------------------------------------
	// CLASS ATTRIBUTES
	//------------------------------------------------------------------------------------------------------
	
	public static final String KIND = "ArcGIS";

	/**
	 * Display as copyright in the UI.
	 */
	private static final String COPYRIGHT = "Esri, All rights reserved.";
	
	private static final String URL_PROPERTY = "ArcGIS.URL";
	
	private static final String DEFAULT_URL = "http://services.arcgisonline.com/ArcGIS/rest/services/World_Topo_Map/MapServer/tile/${MapTile.Zoom}/${MapTile.Y}/${MapTile.X}.png";
	
	private static final int MIN_SCALE = 1;
	
	/**
	 * A single scale of 1 is supported, so getTileSize ignores its argument.
	 */
	private static final int MAX_SCALE = 1;
	
	private static final int MIN_ZOOM = 0;
	
	private static final int MAX_ZOOM = 19;
	
	private static final int TILE_SIZE = 256;
	
	
	//------------------------------------------------------------------------------------------------------
	// CONSTRUCTION
	//------------------------------------------------------------------------------------------------------
	
	public MapTileProviderImplArcGIS(MapTileProviderSettings pcSetup)
	{
		// A URL property in the settings replaces the whole default template, placeholders
		// included.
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
	
}
