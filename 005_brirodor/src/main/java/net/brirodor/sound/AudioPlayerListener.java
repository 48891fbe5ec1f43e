package net.brirodor.sound;

/**
 * Receive notifications regarding state of playback.
 */
public interface AudioPlayerListener
{
	/**
	 * Called when the state of the audio player has changed (opened, started, paused, resumed, stopped or closed).
	 *
	 * @param event an audio player event
	 */
	public void update(AudioPlayerEvent event);
}
