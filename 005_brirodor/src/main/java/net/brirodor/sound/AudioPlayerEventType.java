package net.brirodor.sound;

/**
 * Types of playback events emitted by the {@link AudioPlayer audio player} to notify {@link AudioPlayerListener
 * listeners} of events during playback.
 */
public enum AudioPlayerEventType
{
	/** Signals opening of an audio player for subsequent playback. */
	OPENED,
	/** Signals the start of playback. */
	STARTED,
	/** Signals the pause of playback. */
	PAUSED,
	/** Signals the resume of playback. */
	RESUMED,
	/** Signals the end or stop of playback. */
	STOPPED,
	/** Signals the closing of an audio player. */
	CLOSED;

	/**
	 * Enums are serialized by name, so this field has no effect on serialization.
	 */
	private static final long serialVersionUID = -859660079920924191L;
}
