package net.brirodor.sound.mp3;

/**
 * Channel Modes that MPEG audio frames may use.
 */
public enum MPEGAudioChannelMode {
	STEREO,
	JOINT_STEREO,
	DUAL_CHANNEL,
	SINGLE_CHANNEL;

	private static final long serialVersionUID = -7110629567009480328L;

	/**
	 * Returns 1 for Mono, 2 for all other Channel modes
	 * @return the number of channels in this mode
	 */
	public final int getChannelCount() {
		// Every mode except SINGLE_CHANNEL counts as two channels, including DUAL_CHANNEL.
		return (this==SINGLE_CHANNEL ? 1 : 2);
	}
}
