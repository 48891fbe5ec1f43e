package net.brirodor.modules.geomap;

/**
 * Base class for {@link MapTileProvider} implementations of non-variable
 * tile service setups, i.e. usually for implementations which fully deal with
 * map tile loading and class {@link MapTileProviderWrapperBase} otherwise.
 * This class mainly provides the scale and zoom range definition methods.
 * 
 */
public abstract class MapTileProviderImplBase extends MapTileProviderBase
{
	
	//------------------------------------------------------------------------------------------------------
	// INSTANCE ATTRIBUTES
	//------------------------------------------------------------------------------------------------------
	
	private final int minScale;
	
	private final int maxScale;

	private final int minZoom;
	
	private final int maxZoom;
	
	
	//------------------------------------------------------------------------------------------------------
	// CONSTRUCTION
	//------------------------------------------------------------------------------------------------------
	
	protected MapTileProviderImplBase(String pnKind, int pnMinScale, int pnMaxScale, int pnMinZoom, int pnMaxZoom)
	{
		super(pnKind);
		
		minScale = pnMinScale;
		maxScale = pnMaxScale;

		minZoom = pnMinZoom;
		maxZoom = pnMaxZoom;

		// The fields are assigned before validation; an inverted range still aborts construction,
		// so the values are never visible.
		if (pnMaxScale < minScale)
		{
			throw new IllegalArgumentException("pnMaxScale < pnMinScale");
		}
		
		if (pnMaxZoom < minZoom)
		{
			throw new IllegalArgumentException("pnMaxZoom < pnMinZoom");
		}
	}
	
	
	//------------------------------------------------------------------------------------------------------
	// INTERFACE CHECK
	//------------------------------------------------------------------------------------------------------
	
	@Override
	public final int getMinScale()
	{
		return minScale;
	}
	
	@Override
	public final int getMaxScale()
	{
		return maxScale;
	}

	@Override
	public final int getMinZoom()
	{
		return minZoom;
	}
	
	@Override
	public final int getMaxZoom()
	{
		return maxZoom;
	}
	
}
