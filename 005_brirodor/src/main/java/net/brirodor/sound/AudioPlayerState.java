package net.brirodor.sound;

/**
 * Enumeration of possible playback states for an {@link AudioPlayer audio player} instance.
 */
public enum AudioPlayerState
{
	/** Default, initial state of a freshly instantiated audio player, no playback possible. */
	DISABLED,
	/** Transient state while playback is running. */
	PLAYING,
	/** Transient state while playback is paused. */
	PAUSED,
	/** Transient state after playback stopped normally or after opening the player. */
	STOPPED;

	/**
	 * Enums are serialized by name; this field does not take part.
	 */
	private static final long serialVersionUID = 1423519763158726978L;
}
