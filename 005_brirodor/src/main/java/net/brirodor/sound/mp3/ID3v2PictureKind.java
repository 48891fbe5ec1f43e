package net.brirodor.sound.mp3;

/**
 * Enum type for ID3v2 picture types
 */
public enum ID3v2PictureKind
{
	/**
	 * 00: 'Other'
	 */
	OTHER,
	/**
	 * 01: 32x32 pixels 'file icon' (PNG only)
	 */
	ICON_32X32,
	/**
	 * 02: Other file icon
	 */
	ICON_OTHER,
	/**
	 * 03: Cover (front)
	 */
	COVER_FRONT,
	/**
	 * 04: Cover (back)
	 */
	COVER_BACK,
	/**
	 * 05: Leaflet page
	 */
	LEAFLET_PAGE,
	/**
	 * 06: Media (e.g. lable side of CD)
	 */
	MEDIA,
	/**
	 * 07: Lead artist/lead performer/soloist
	 */
	LEAD_ARTIST,
	/**
	 * 08: Artist/performer
	 */
	ARTIST,
	/**
	 * 09: Conductor
	 */
	CONDUCTOR,
	/**
	 * 0A: Band/Orchestra
	 */
	BAND,
	/**
	 * 0B: Composer
	 */
	COMPOSER,
	/**
	 * 0C: Lyricist/text writer
	 */
	LYRICIST,
	/**
	 * 0D: Recording Location
	 */
	RECORDING_LOCATION,
	/**
	 * 0E: During recording
	 */
	DURING_RECORDING,
	/**
	 * 0F: During performance
	 */
	DURING_PERFORMANCE,
	/**
	 * 10: Movie/video screen capture
	 */
	MOVIE_CAPTURE,
	/**
	 * 11: A bright coloured fish
	 */
	BRIGHT_COLOURED_FISH,
	/**
	 * 12: Illustration
	 */
	ILLUSTRATION,
	/**
	 * 13: Band/artist logotype
	 */
	BAND_LOGO,
	/**
	 * 14: Publisher/Studio logotype
	 */
	PUBLISHER_LOGO,

	/**
	 * Marker for the end of the list of picture types
	 */
	INVALID;

	/**
	 * Enum serialization uses only the constant names, so this field has no effect. The hex codes
	 * in the comments above match the ordinals, so inserting or reordering constants breaks that
	 * mapping.
	 */
	private static final long serialVersionUID = 3022358819950293023L;
}
