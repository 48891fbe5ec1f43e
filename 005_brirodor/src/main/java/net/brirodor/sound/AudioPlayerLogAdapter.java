package net.brirodor.sound;

import net.brirodor.util.Logger;

/**
 * Audio player listener forwarding any received event to a logger instance.
 * <p>
 * Usage:
 * <pre>
 * AudioPlayer player = <i>...</i>;
 * player.addAudioPlayerListener(new AudioPlayerLogAdapter());
 * </pre>
 */
public class AudioPlayerLogAdapter implements AudioPlayerListener
{
	/**
	 * Logs under the AudioPlayer logger, so its levels control this output.
	 */
	private static final Logger logger = Logger.getLogger(AudioPlayer.class);

	@Override public void update(AudioPlayerEvent pEvent)
	{
		if (logger.isInfoEnabled())
		{
			// The source details are included only when debug logging is enabled.
			logger.info(pEvent.toString(logger.isDebugEnabled()));
		}
	}
}
