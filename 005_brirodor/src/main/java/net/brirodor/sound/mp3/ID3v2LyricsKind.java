package net.brirodor.sound.mp3;

/**
 * Enum type for ID3v2 lyrics types
 */
public enum ID3v2LyricsKind
{
	/**
	 * Other content type
	 */
	OTHER,
	/**
	 * Lyrics
	 */
	LYRICS,
	/**
	 * Movement or text transcription
	 */
	MOVEMENT_OR_TEXT_TRANSCRIPTION,
	/**
	 * Part name
	 */
	PART_NAME,
	/**
	 * Events
	 */
	EVENTS,
	/**
	 * Chord
	 */
	CHORD,
	/**
	 * Trivia or pop-up information
	 */
	TRIVIA_OR_POP_UP_INFORMATION,
	/**
	 * URLs to webpages
	 */
	URLS_TO_WEBPAGES,
	/**
	 * URLs to images
	 */
	URLS_TO_IMAGES,

	/**
	 * Marker for the end of the list of lyrics types
	 */
	INVALID;
	
	/**
	 * Enum serialization uses only the constant names, so this field does not affect the
	 * serialized form.
	 */
	private static final long serialVersionUID = 3131517692445415793L;
}
