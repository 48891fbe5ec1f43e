package net.brirodor.modules.geomap;

/**
 * Represents the availability of a tile.
 */
public enum MapTileAvailability
{

	/**
	 * The required tile is currently not available.
	 */
	UNAVAILABLE,

	/**
	 * The required tile is available but outdated.
	 */
	OUTDATED,

	/**
	 * The required tile is available and up to date.
	 */
	UP_TO_DATE;

	/**
	 * Enums are serialized by name, so this value has no effect on serialization.
	 */
	private static final long serialVersionUID = -3760312680652594747L;

}
