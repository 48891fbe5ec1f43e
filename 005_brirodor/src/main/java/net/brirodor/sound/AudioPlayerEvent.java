package net.brirodor.sound;

/**
 * Non thread-safe player event reused by its audio player to notify listeners.
 */
public final class AudioPlayerEvent
{
	private final AudioPlayer source;
	/**
	 * Null until the first event is fired.
	 */
	private AudioPlayerEventType type;
	/**
	 * -1 after close, which makes toString leave out the sample count.
	 */
	private int totalSamples;
	/**
	 * Set to the provider index before each notification, or -1 when no provider is open.
	 */
	private int currentSample;

	AudioPlayerEvent(AudioPlayer pSource)
	{
		source = pSource;
	}

	public final AudioPlayer getSource()
	{
		return source;
	}

	public final AudioPlayerEventType getType()
	{
		return type;
	}

	final void setType(AudioPlayerEventType pType)
	{
		type = pType;
	}

	public final int getTotalSamples()
	{
		return totalSamples;
	}

	final void setTotalSamples(int totalSamples)
	{
		this.totalSamples = totalSamples;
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

		sb.append(type);
		// Negative values are omitted, so events without a source print only the type and source.
		if (currentSample >= 0)
		{
			sb.append(" at sample ");
			sb.append(currentSample);
			if (totalSamples >= 0)
			{
				sb.append(" of ");
			}
		}
		if (totalSamples >= 0)
		{
			sb.append(totalSamples);
			sb.append(" samples");
		}

		if (pDetailed)
		{
			sb.append(" from ");
			sb.append(source);
		}

		return sb.toString();
	}
}
