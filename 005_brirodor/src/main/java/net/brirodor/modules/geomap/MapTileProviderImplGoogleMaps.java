/*
 * Builds tile requests from a URL template with scale, zoom and tile coordinate placeholders. It
 * supports scales 1 to 4 and zoom levels 0 to 21. The settings may replace the template, and the
 * tile size grows with the scale.
 */
package net.brirodor.modules.geomap;

public final class MapTileProviderImplGoogleMaps extends MapTileProviderURLBase {
	
	//------------------------------------------------------------------------------------------------------
	// CLASS ATTRIBUTES
	//------------------------------------------------------------------------------------------------------
	
	public static final String KIND = "GoogleMaps";

	/**
	 * Display as copyright in the UI.
	 */
	private static final String COPYRIGHT = "Google, All rights reserved.";
	
	private static final String URL_PROPERTY = "GoogleMaps.URL";

	/**
	 * The scale placeholder lets one template serve all four supported scales.
	 */
	private static final String DEFAULT_URL = "https://mt0.google.com/vt?lyrs=m,t&scale=${MapTile.Scale}&z=${MapTile.Zoom}&x=${MapTile.X}&y=${MapTile.Y}&hl=loc";
	
	private static final int MIN_SCALE = 1;
	
	private static final int MAX_SCALE = 4;
	
	private static final int MIN_ZOOM = 0;
	
	private static final int MAX_ZOOM = 21;
	

	//------------------------------------------------------------------------------------------------------
	// CONSTRUCTION
	//------------------------------------------------------------------------------------------------------
	
	public MapTileProviderImplGoogleMaps(MapTileProviderSettings pcSetup)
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
	
	@Override
	public final int getTileSize(int pnScale)
	{
		// Sizes are 256 times the scale, so scale 3 gives 768 pixels. Any scale outside 1 to 4
		// returns 1 rather than throwing an exception.
		switch (pnScale)
		{
			case 1 : return 256;
			case 2 : return 512;
			case 3 : return 768;
			case 4 : return 1024;
			default : return 1;
		}
	}
	
}
