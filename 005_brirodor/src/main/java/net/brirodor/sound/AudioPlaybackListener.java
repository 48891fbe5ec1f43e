package net.brirodor.sound;

/**
 * Receives periodic updates on the playback progress.
 */
public interface AudioPlaybackListener
{
	/**
	 * Called periodically (after a specific interval) to update the listener of playback progress.
	 *
	 * @param event a playback event
	 */
	public void update(AudioPlaybackEvent event);
}
