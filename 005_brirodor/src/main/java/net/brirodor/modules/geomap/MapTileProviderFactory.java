package net.brirodor.modules.geomap;

/**
 * Creates {@link MapTileProvider} instances, possibly nested ones, based on
 * {@link MapTileProviderSettings}.
 * 
 */
public interface MapTileProviderFactory

{
	/**
	 * Creates a {@link MapTileProvider} instance based on the default provider
	 * or active setup specified in the given {@link MapTileProviderSettings}.
	 * 
	 * @param pcSettings
	 *            The settings to be used for creating the provider instance and
	 *            any nested ones. Must not be <code>null</code>.
	 * @return The provider instance. Never <code>null</code>.
	 */
	public MapTileProvider createProvider(MapTileProviderSettings pcSettings);

	/**
	 * Creates a {@link MapTileProvider} instance based on the specified kind in
	 * the specified {@link MapTileProviderSettings}.
	 * 
	 * @param pnKind
	 *            The kind of provider which should be created. May be
	 *            <code>null</code> for using the default provider specified in
	 *            the settings (or active setup).
	 * @param pcSettings
	 *            The settings to be used for creating the provider instance and
	 *            any nested ones. Must not be <code>null</code>.
	 * @return The provider instance. Never <code>null</code>.
	 */
	public MapTileProvider createProvider(String pnKind, MapTileProviderSettings pcSettings);
	
}
