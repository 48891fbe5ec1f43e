package net.brirodor.modules.geomap;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Logger;

public class MapTileProviderFactoryImpl implements MapTileProviderFactory {
	private static final Logger LOG = Logger.getLogger(MapTileProviderFactoryImpl.class);

	@Override
	public MapTileProvider createProvider(MapTileProviderSettings settings) {
		return createProvider(null, settings);
	}

	@Override
	public MapTileProvider createProvider(String kind, MapTileProviderSettings settings) {
		// The settings are required even when a kind is given, because every implementation reads
		// its properties from them.
		settings = ArgumentTool.nonNullArgument(settings, "pSettings");
		String requestedKind = kind;

		// An explicit kind takes precedence over the kind named in the settings.
		if (kind == null)
			kind = settings.getKind();

		if (LOG.isDebugEnabled()) {
			LOG.debug("requested provider '" + requestedKind + "'");
			LOG.debug("creating provider '" + kind + "' with settings:");
			settings.dumpToLogger(LOG, requestedKind == null);
		}

		// no (top-level) provider kind specified in settings?
		if (kind == null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("extracting setup '" + settings.getActiveSetup() + "' from settings");
			}

			MapTileProviderSettings tempSettings;
			// extract settings for active setup (which will contain the actual
			// provider kind)
			tempSettings = settings.extractSetupSettings(settings.getActiveSetup());
			settings = tempSettings;

			// read kind for active setup
			kind = settings.getKind();

			if (LOG.isDebugEnabled()) {
				LOG.debug("creating provider '" + kind + "' with settings:");
				settings.dumpToLogger(LOG, false);
			}
		}

		// create provider instance for given kind
		if (kind != null) {


			// map provider implementations
			if (MapTileProviderImplGoogleMaps.KIND.equals(kind))
				return new MapTileProviderImplGoogleMaps(settings);
			else if (MapTileProviderImplOpenStreetMap.KIND.equals(kind))
				return new MapTileProviderImplOpenStreetMap(settings);
			else if (MapTileProviderImplOffline.KIND.equals(kind))
				return new MapTileProviderImplOffline(settings);
			else if (MapTileProviderImplArcGIS.KIND.equals(kind))
				return new MapTileProviderImplArcGIS(settings);
			else if (MapTileProviderImplBingMaps.KIND.equals(kind))
				return new MapTileProviderImplBingMaps(settings);
			else if (MapTileProviderImplWebMapService.KIND.equals(kind))
				return new MapTileProviderImplWebMapService(settings);
			else if (MapTileProviderImplYandexMaps.KIND.equals(kind))
				return new MapTileProviderImplYandexMaps(settings);
			
			// cache provider implementations
			else if (MapTileProviderImplCacheMemory.KIND.equals(kind))
				return new MapTileProviderImplCacheMemory(settings, this);
			else if (MapTileProviderImplCacheFile.KIND.equals(kind))
				return new MapTileProviderImplCacheFile(settings, this);
		}

		// unsupported provider kind
		throw new IllegalArgumentException("unsupported kind: '" + kind + "'");
	}

	/**
	 * All instances of one class compare equal because the factory holds no state; subclasses with
	 * state must override isEqual and computeHashCode together.
	 */
	@Override
	public final boolean equals(Object obj) {
		// identity?
		if (obj == this)
			return true;

		// same class?
		if (obj == null || getClass() != obj.getClass())
			return false;

		return isEqual(obj);
	}

	/**
	 * Checks the equality of the receiver instance and the specified object with
	 * the same class. Sub-classes which add additional instance attributes should
	 * override this method.
	 * 
	 * @param obj
	 *            The object to be compared with the receiver instance. The class
	 *            already matches.
	 * @return <code>true</code> if the instances are considered equal,
	 *         <code>false</code> otherwise.
	 */
	protected boolean isEqual(Object obj) {
		return true;
	}

	@Override
	public final int hashCode() {
		// The class hash is mixed in so that instances of different subclasses are unlikely to
		// share hash codes.
		return HashTool.combine(getClass().hashCode(), computeHashCode());
	}

	/**
	 * Computes a hash code for the receiver instance. This method should be
	 * overridden by sub-classes which override {@link #isEqual(Object)}.
	 * 
	 * @return A hash code value for the receiver instance.
	 */
	protected int computeHashCode() {
		return 17;
	}

}
