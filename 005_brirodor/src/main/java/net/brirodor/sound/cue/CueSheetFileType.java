package net.brirodor.sound.cue;

/**
 * Contains all supported file types for a CUE sheet.
 *
 */
public enum CueSheetFileType {
        /** Binary format (programs) */
        BINARY,
        /** Motorola format (programs) */
        MOTOROLA,
        /** AIFF format (audio files) */
        AIFF,
        /** Wave format (audio files) */
        WAVE,
        /** MP3 format (audio files) */

        MP3;

	/**
	 * Enum serialization ignores this field; it has no effect on the stored form.
	 */
	private static final long serialVersionUID = -7173312817748762460L;
}
