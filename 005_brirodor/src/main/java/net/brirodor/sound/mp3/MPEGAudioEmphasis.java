package net.brirodor.sound.mp3;

/**
 * The emphasis method used for an MPEG audio block.
 */
public enum MPEGAudioEmphasis {
	EMPH_NONE,
	EMPH_50_15_MS,
	EMPH_CCIT_J_17;

	/**
	 * Enums ignore this field for serialization.
	 */
	private static final long serialVersionUID = -2063482903757707982L;
}
