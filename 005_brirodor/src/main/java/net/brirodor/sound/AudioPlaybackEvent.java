package net.brirodor.sound;

/**
 * Non thread-safe playback event (with progress info) reused in a playback thread to notify listeners regularly.
 */
public final class AudioPlaybackEvent
{
	/**
	 * Created once per opened source and reused by every update, so listeners must copy values
	 * they want to keep beyond the call.
	 */
	private final AudioPlayer source;
	private final int totalSamples;
	/**
	 * Written by the monitor thread before each notification; stays 0 until the first update.
	 */
	private int currentSample;

	AudioPlaybackEvent(AudioPlayer pSource, int pTotalSamples)
	{
		source    = pSource;
		totalSamples = pTotalSamples;
	}

	public final AudioPlayer getSource()
	{
		return source;
	}

	public final int getTotalSamples()
	{
		return totalSamples;
	}

	public final int getCurrentSample()
	{
		return currentSample;
	}

	final void setCurrentSample(int currentSample)
	{
		this.currentSample = currentSample;
	}

	/**
	 * @see #toString(boolean)
	 */
	@Override public String toString()
	{
		return toString(true);
	}

	/**
	 * Returns a string representation, depending on the parameter optionally including details of this event's source.
	 *
	 * @param pDetailed whether to include a detailed source string
	 * @return a string representation of this object
	 */
	public final String toString(boolean pDetailed)
	{
		StringBuilder sb = new StringBuilder();

		sb.append("PLAYBACK");
		sb.append(" at sample ");
		sb.append(currentSample);

		sb.append(" of ");
		sb.append(totalSamples);

		// The source is appended through its own toString, which AudioPlayer does not override.
		if (pDetailed)
		{
			sb.append(" from ");
			sb.append(source);
		}

		return sb.toString();
	}
}
