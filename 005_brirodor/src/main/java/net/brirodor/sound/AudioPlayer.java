package net.brirodor.sound;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import net.brirodor.util.Logger;

/**
 * Simple audio player that decodes audio in blocks of at least 256 samples (lasting at least a tenth of a second)
 * and streams them to an output line from a separate playback thread.
 */
public class AudioPlayer
{
	/**
	 * Class-level logger shared by all players and their playback and monitor threads.
	 */
	private static final Logger logger = Logger.getLogger(AudioPlayer.class);
	/**
	 * The output line buffer holds 8 decoded blocks, so the playback thread can stay several
	 * blocks ahead of the device.
	 */
	private static final int STREAMING_BUFFER_MULTIPLIER = 8;
	private static final double MIN_BUFFER_DURATION_SECONDS = 0.1;

	/**
	 * Separate locks keep state, settings, listeners, position, line access and pause signalling
	 * independent; stateLock is taken before positionLock and lineLock wherever they nest.
	 */
	private final Object stateLock    = new Object();
	private final Object settingsLock = new Object();
	private final Object listenerLock = new Object();
	private final Object positionLock = new Object();
	private final Object lineLock     = new Object();
	private final Object pauseLock    = new Object();

	private Set<AudioPlayerListener> audioPlayerListeners;
	private final AudioPlayerEvent audioPlayerEvent;
	private Set<AudioPlaybackListener> audioPlaybackListeners;
	private AudioPlaybackEvent audioPlaybackEvent;
	private int playbackMonitorIntervalMillis;
	private volatile AudioPlayerState state;
	private AudioSampleRange selection;
	private boolean autoRepeat;
	private AudioSampleProvider sampleProvider;
	private AudioSampleData sampleData;
	private AudioSampleBuffer sampleBuffer;
	private SourceDataLine sourceLine;
	/**
	 * Line frame position recorded at the last start or seek; subtracted to get frames played
	 * since then.
	 */
	private int frameOffset;
	/**
	 * Absolute sample index matching frameOffset, added back to turn relative line frames into a
	 * source position.
	 */
	private int sampleOffset;

	public AudioPlayer()
	{
		state           = AudioPlayerState.DISABLED;
		audioPlayerEvent = new AudioPlayerEvent(this);
	}

	/**
	 * Returns the current state.
	 *
	 * @return the current state
	 */
	public final AudioPlayerState getState()
	{
		synchronized(stateLock)
		{
			return state;
		}
	}

	/**
	 * Returns the current selection range.
	 *
	 * @return the current selection range
	 */
	public final AudioSampleRange getSelection()
	{
		synchronized(settingsLock)
		{
			return selection;
		}
	}

	/**
	 * Sets (or clears) a selection range, which will be respected during playback (and repeated if auto repeat is
	 * enabled). To jump into the new range directly, explicitly seek to a position within the new boundaries
	 * ({@link #seekToSampleIndex(int)}).
	 *
	 * @param pSelection the selection range, or <code>null</code> to clear it
	 */
	public final void setSelection(AudioSampleRange pSelection)
	{
		synchronized (settingsLock)
		{
			selection = pSelection;
		}
	}

	/**
	 * Returns whether this audio player is supposed to repeat playback if either the selection or its source range has
	 * been reached.
	 *
	 * @return whether this audio player repeats playback of a selection or source range
	 */
	public final boolean isAutoRepeat()
	{
		synchronized(settingsLock)
		{
			return autoRepeat;
		}
	}

	/**
	 * Sets whether this audio player is supposed to repeat playback if either the selection or its source range has
	 * been reached.
	 *
	 * @param pRepeat whether repetition is to be enabled
	 */
	public final void setAutoRepeat(boolean pRepeat)
	{
		synchronized(settingsLock)
		{
			autoRepeat = pRepeat;
		}
	}

	/**
	 * Opens an {@link AudioSampleProvider audio source} for subsequent playback. Returns whether the operation was
	 * successful, since an unsupported <code>AudioFormat</code> or other errors may occur. Also, passing
	 * <code>null</code> shuts down the player ({@link #close()}).
	 *
	 * @param pProvider a provider whose data should be played, or <code>null</code> to close
	 * @return whether opening was successful
	 */
	public final boolean open(AudioSampleProvider pProvider)
	{
		synchronized(stateLock)
		{
			if (pProvider != null)
			{
				// An already open source is released before the new one is opened.
				close();
				synchronized (positionLock)
				{
					// A null format leaves the player DISABLED and open returns false.
					AudioFormat format = pProvider.getJavaAudioFormat();
					if (format != null)
					{
						if (logger.isInfoEnabled()) logger.info("opening audio device: " + format);
						try
						{
							sourceLine = AudioSystem.getSourceDataLine(format);
						}
						catch(LineUnavailableException lue)
						{
							logger.warn("no output line available for playback", lue);
						}
						catch(IllegalArgumentException iae)
						{
							logger.info("unsupported audio format for playback", iae);
						}
						// The line stays null if either lookup exception was caught, so nothing
						// more is allocated.
						if (sourceLine != null)
						{
							if (logger.isDebugEnabled())
							{
								// trace
								sourceLine.addLineListener(new LineListener()
								{
									@Override public void update(LineEvent pEvent)
									{
										logger.debug("audio device: " + pEvent.getType());
									}
								});
							}

							// find the smallest 2^n (starting with 2^8) block lasting at least one tenth of a second
							AudioSampleFormat sampleFormat = pProvider.getSourceFormat();
							int                blockSize    = 256;
							// Doubles until one block lasts 0.1 s; at 44100 Hz, 4096 samples
							// (about 0.093 s) is too short, so 8192 (about 0.186 s) is used.
							while (sampleFormat.getDurationInSecondsOf(blockSize) < MIN_BUFFER_DURATION_SECONDS)
							{
								blockSize = blockSize << 1;
							}
							sampleData = pProvider.allocateBuffer(blockSize);
							sampleBuffer = sampleData.allocateBuffer();
							int bufferSize = sampleData.getTotalByteCount() * STREAMING_BUFFER_MULTIPLIER; // a few chunks
							if (logger.isDebugEnabled())
							{
								logger.debug("using decoding block size: " + blockSize + " samples => " + sampleData.getTotalByteCount() + " bytes");
								logger.debug("using streaming buffer size: " + bufferSize + " bytes");
							}
							synchronized (lineLock)
							{
								try
								{
									sourceLine.open(format, bufferSize);
								}
								catch(LineUnavailableException lue)
								{
									logger.warn("cannot open output line for playback", lue);
								}
								// Checked instead of relying on the catch, since open may fail
								// without leaving the line open; on failure every resource is
								// dropped so the player stays DISABLED.
								if (sourceLine.isOpen())
								{
									sampleProvider = pProvider;
									int totalSamples = pProvider.getTotalSampleCount();
									audioPlayerEvent.setTotalSamples(totalSamples);
									// A new playback event per open, because the total sample
									// count is final in it.
									audioPlaybackEvent = new AudioPlaybackEvent(this, totalSamples);
									state = AudioPlayerState.STOPPED;
								}
								else
								{
									sampleBuffer = null;
									sampleData   = null;
									sourceLine   = null;
								}
							}
						}
					}
					else
					{
						logger.debug("got no proper JavaSound audio format from audio provider");
					}
				}
				// Fired after positionLock is released, since the monitor takes listenerLock
				// before positionLock.
				if (state != AudioPlayerState.DISABLED)
				{
					fireAudioPlayerEvent(AudioPlayerEventType.OPENED);
				}
			}
			else
			{
				// close is reentrant here since stateLock is already held by this thread.
				close();
			}
			// Only a successful open moves the state off DISABLED, so this reports success.
			return (state != AudioPlayerState.DISABLED);
		}
	}

	/**
	 * Returns whether this player has been opened (and not closed yet). An open player may or may not be playing.
	 *
	 * @return whether this player has been successfully opened
	 */
	public final boolean isOpen()
	{
		synchronized(stateLock)
		{
			return (state != AudioPlayerState.DISABLED);
		}
	}

	/**
	 * Returns whether this player is currently playing back its audio contents.
	 *
	 * @return whether this player is playing back its contents
	 */
	public final boolean isPlaying()
	{
		synchronized(stateLock)
		{
			return (state == AudioPlayerState.PLAYING);
		}
	}

	/**
	 * Returns whether this player is currently paused.
	 *
	 * @return whether this player is paused
	 */
	public final boolean isPaused()
	{
		synchronized(stateLock)
		{
			return (state == AudioPlayerState.PAUSED);
		}
	}

	/**
	 * Returns whether this player is currently playing back its audio contents or paused (such that playback can
	 * be resumed). Returns <code>false</code> when playback is not running.
	 *
	 * @return whether playback can be resumed
	 */
	public final boolean isPlayingOrPaused()
	{
		synchronized(stateLock)
		{
			return (state == AudioPlayerState.PLAYING || state == AudioPlayerState.PAUSED);
		}
	}

	/**
	 * Returns whether this player has stopped playback.
	 *
	 * @return whether this player has stopped
	 */
	public final boolean isStopped()
	{
		synchronized(stateLock)
		{
			return (state == AudioPlayerState.STOPPED);
		}
	}

	private void markStopped()
	{
		synchronized(stateLock)
		{
			state = AudioPlayerState.STOPPED;
		}
	}

	/**
	 * Returns the total duration (and sample length) of the currently opened audio source, if available.
	 * The returned instance will provide <code>0</code> as values if no source was yet opened.
	 *
	 * @return the total duration/sample length
	 */
	public final AudioPosition getTotalDuration()
	{
		int totalSamples = 0;
		long totalMillis = 0;
		synchronized(positionLock)
		{
			if (sampleProvider != null)
			{
				totalSamples = sampleProvider.getTotalSampleCount();
				totalMillis = (long) (sampleProvider.getTotalDurationInSeconds() * 1000.0);
			}
		}
		return new AudioPosition(totalSamples, totalMillis);
	}

	/**
	 * Returns the current playback position at this point in time.
	 * The returned instance will provide <code>0</code> as values if no source was yet opened.
	 *
	 * @return the current playback position
	 */
	public final AudioPosition getCurrentPosition()
	{
		int sampleIndex = getCurrentlyPlayingSample();
		long millisForSampleIndex = getMillisForSample(sampleIndex);
		return new AudioPosition(sampleIndex, millisForSampleIndex);
	}

	/**
	 * Returns the absolute index of the sample that is currently playing, or <code>0</code> if no output line is open.
	 * The played frames are wrapped around the length of the selection (or of the whole source, if no selection is
	 * active).
	 *
	 * @return the current sample's absolute index
	 */
	public final int getCurrentlyPlayingSample()
	{
		int result = 0;
		synchronized (positionLock)
		{
			if (sourceLine != null)
			{
				// Clamped at 0 because the line may report a position behind the recorded offset
				// just after a flush.
				int linePosition = Math.max(0, sourceLine.getFramePosition() - this.frameOffset);
				// At least 1 so the modulo below never divides by zero on an empty source or
				// selection.
				int totalSpan = Math.max(1, selection != null ? selection.getLength() : sampleProvider.getTotalSampleCount());
				// Wraps positions after an auto-repeat; e.g. a 1000-sample selection with 2500
				// frames played gives 500.
				int positionSpan = linePosition % totalSpan; // normalize to total or selection span
				result = this.sampleOffset + positionSpan;
			}
		}
		return result;
	}

	/**
	 * Returns the (absolute) duration in milliseconds until the given sample. This operation is only defined within
	 * the bounds (containment) of this player's {@link #getTotalDuration() complete duration}.
	 *
	 * @param pSampleIndex the absolute position of a sample
	 * @return the duration in milliseconds until that sample
	 */
	public final long getMillisForSample(int pSampleIndex)
	{
		long result = 0;
		synchronized(positionLock)
		{
			if (sampleProvider != null)
			{
				result = (long) (sampleProvider.getSourceFormat().getDurationInSecondsOf(pSampleIndex) * 1000.0);
			}
		}
		return result;
	}

	/**
	 * Seeks to the given sample index, provided that an audio source is open. If there is an output line, the flush
	 * on it will drop any queued output and establish a new offset. However, the line may still output "old" audio
	 * already written, so changes in position may become audible with a delay.
	 * Such seeking is only defined within the bounds (containment) of this player's
	 * {@link #getTotalDuration() complete duration}.
	 *
	 * @param pSampleIndex the absolute position of a sample to seek to
	 */
	public final void seekToSampleIndex(int pSampleIndex)
	{
		synchronized(positionLock)
		{
			if (sampleProvider != null)
			{
				sampleProvider.seekToSampleIndex(pSampleIndex);
				this.sampleOffset = pSampleIndex;
				if (sourceLine != null)
				{
					sourceLine.flush();
					// need to determine frame offset at this time to calculate relative sample position
					this.frameOffset = sourceLine.getFramePosition();
				}
			}
		}
	}

	/**
	 * Start a playback thread if none exists already, or resume a paused playback. Calling this method when playback
	 * is already running has no effect besides a warning.
	 */
	public final void startPlayback()
	{
		// Read without a lock, so a concurrent close can still change the line after this check.
		if (sourceLine != null && sourceLine.isOpen())
		{
			synchronized(stateLock)
			{
				switch(state)
				{
					case DISABLED:
					case PLAYING: logger.warn("unexpected state for playback start: " + state); break;
					case STOPPED:
						logger.info("starting playback thread");
						PlaybackThread thread = new PlaybackThread(sourceLine, sampleData, sampleBuffer);
						state = AudioPlayerState.PLAYING;
						// Offsets are set before fireAudioPlayerEvent so listeners querying the
						// position see the new start.
						frameOffset  = sourceLine.getFramePosition();
						sampleOffset = sampleProvider.getCurrentSampleIndex();
						thread.start();
						fireAudioPlayerEvent(AudioPlayerEventType.STARTED);
						// Intervals under 10 ms, including the default 0, start no monitor; the
						// value is read only at this point.
						if (playbackMonitorIntervalMillis >= 10)
						{
							// create a monitor to notify listeners
							logger.info("starting monitor thread");
							new MonitorThread().start();
						}
						break;
					case PAUSED:
						// resume paused playback
						logger.info("resuming playback");
						// The state must be PLAYING before notify, otherwise the waiting thread's
						// isPaused loop would go back to waiting.
						state = AudioPlayerState.PLAYING;
						logger.debug("acquiring pause signaller for notify to resume");
						synchronized (pauseLock)
						{
							logger.info("notifying pause ended (resuming)");
							pauseLock.notify();
							logger.debug("notified pause ended (resuming)");
						}
						synchronized(lineLock)
						{
							sourceLine.start();
						}
						fireAudioPlayerEvent(AudioPlayerEventType.RESUMED);
						break;
					default: throw new IllegalStateException("unsupported case: " + state);
				}
			}
		}
	}

	/**
	 * Pause the playback thread if it is running.
	 * Calling it when paused or stopped has no effect besides a warning (stopping and pausing are mutually exclusive).
	 */
	public final void pausePlayback()
	{
		if (sourceLine != null && sourceLine.isOpen())
		{
			synchronized(stateLock)
			{
				switch(state)
				{
					case DISABLED:
					case PAUSED:
					case STOPPED: logger.warn("unexpected state for playback pause: " + state); break;
					case PLAYING:
						// pause running playback
						logger.info("pausing playback");
						state = AudioPlayerState.PAUSED;
						synchronized (lineLock)
						{
							sourceLine.stop();
						}
						fireAudioPlayerEvent(AudioPlayerEventType.PAUSED);
						break;
					default: throw new IllegalStateException("unsupported case: " + state);
				}
			}
		}
	}

	/**
	 * Stop the playback thread if it is running or paused. Calling it when already stopped has no effect besides a
	 * warning. Stopping and pausing are mutually exclusive.
	 */
	public final void stopPlayback()
	{
		if (sourceLine != null && sourceLine.isOpen())
		{
			synchronized(stateLock)
			{
				switch(state)
				{
					case DISABLED:
					case STOPPED: logger.warn("unexpected state for playback stop: " + state); break;
					case PLAYING:
						// interrupt running playback
						logger.info("stopping running playback");
						state = AudioPlayerState.STOPPED;
						synchronized(lineLock)
						{
							// Stopping before flushing keeps the frame position from moving on to
							// unplayed data.
							sourceLine.stop(); // do this first to preserve position
							sourceLine.flush(); // drop any queued output
						}
						fireAudioPlayerEvent(AudioPlayerEventType.STOPPED);
						break;
					case PAUSED:
						// cancel currently paused playback
						logger.info("stopping paused playback");
						// Only the state change and notify stop the paused thread; that thread
						// then flushes the line itself.
						state = AudioPlayerState.STOPPED;
						logger.debug("acquiring pause signaller for notify to stop");
						synchronized (pauseLock)
						{
							logger.info("notifying pause ended (stopping)");
							pauseLock.notify();
							logger.debug("notified pause ended (stopping)");
						}
						fireAudioPlayerEvent(AudioPlayerEventType.STOPPED);
						break;
					default: throw new IllegalStateException("unsupported case: " + state);
				}
			}
		}
	}

	/**
	 * Closes this player, releasing all underlying resources, such as sound card IO lines etc. Playback is stopped
	 * &ndash; see {@link #stopPlayback()}. After closing, the state is {@link AudioPlayerState#DISABLED} again.
	 */
	public final void close()
	{
		synchronized(stateLock)
		{
			if (state != AudioPlayerState.DISABLED)
			{
				if (sampleProvider != null)
				{
					// Calls stopPlayback while holding stateLock, which is reentrant for this
					// thread, and before taking positionLock.
					if (isPlaying() || isPaused())
					{
						stopPlayback();
					}
					synchronized(positionLock)
					{
						if (sourceLine != null)
						{
							synchronized (lineLock)
							{
								if (sourceLine.isOpen())
								{
									sourceLine.flush();
									sourceLine.close();
								}
							}
							sourceLine = null;
						}
						sampleData = null;
						sampleBuffer = null;
						// -1 makes AudioPlayerEvent.toString leave out the sample counts for the
						// CLOSED event.
						audioPlayerEvent.setTotalSamples(-1);
						audioPlayerEvent.setCurrentSample(-1);
						sampleProvider = null;
					}
				}
				state = AudioPlayerState.DISABLED;
				fireAudioPlayerEvent(AudioPlayerEventType.CLOSED);
			}
		}
	}

	/**
	 * Registers an audio player listener to receive notifications of player state changes (events).
	 *
	 * @param pListener the listener to add
	 */
	public final void addAudioPlayerListener(AudioPlayerListener pListener)
	{
		synchronized(listenerLock)
		{
			if (pListener != null)
			{
				if (audioPlayerListeners == null)
				{
					audioPlayerListeners = new LinkedHashSet<AudioPlayerListener>(3);
				}
				audioPlayerListeners.add(pListener);
			}
		}
	}

	/**
	 * Removes an audio player listener. No more notifications will be sent to this listener.
	 *
	 * @param pListener the listener to remove
	 */
	public final void removeAudioPlayerListener(AudioPlayerListener pListener)
	{
		synchronized(listenerLock)
		{
			if (audioPlayerListeners != null && pListener != null)
			{
				audioPlayerListeners.remove(pListener);
				// The set is dropped when it empties so the fire methods can skip on null.
				if (audioPlayerListeners.size() == 0)
				{
					audioPlayerListeners = null;
				}
			}
		}
	}

	/**
	 * Returns the current interval between consecutive notifications of playback progress listeners.
	 *
	 * @return the current update interval in milliseconds
	 */
	public final int getPlaybackMonitorIntervalMillis()
	{
		synchronized(settingsLock)
		{
			return playbackMonitorIntervalMillis;
		}
	}

	/**
	 * Sets the desired interval between consecutive calls of {@link AudioPlaybackListener audio playback listeners}
	 * during playback. The default is zero (0) which means they are not called at all. They are only called if the
	 * interval is at least 10 milliseconds when playback starts.
	 *
	 * @param pMillis the desired interval in milliseconds
	 */
	public final void setPlaybackMonitorIntervalMillis(int pMillis)
	{
		synchronized(settingsLock)
		{
			playbackMonitorIntervalMillis = pMillis;
		}
	}

	/**
	 * Registers an audio playback listener to receive updates on the playback progress (see
	 * {@link #setPlaybackMonitorIntervalMillis(int)}).
	 *
	 * @param pListener the listener to add
	 */
	public final void addAudioPlaybackListener(AudioPlaybackListener pListener)
	{
		synchronized(listenerLock)
		{
			if (pListener != null)
			{
				if (audioPlaybackListeners == null)
				{
					audioPlaybackListeners = new LinkedHashSet<AudioPlaybackListener>(3);
				}
				audioPlaybackListeners.add(pListener);
			}
		}
	}

	/**
	 * Removes an audio playback listener. No more updates will be received, unless the listener is added again (see
	 * {@link #addAudioPlaybackListener(AudioPlaybackListener)}).
	 *
	 * @param pListener the listener to remove
	 */
	public final void removeAudioPlaybackListener(AudioPlaybackListener pListener)
	{
		synchronized(listenerLock)
		{
			if (audioPlaybackListeners != null && pListener != null)
			{
				audioPlaybackListeners.remove(pListener);
				if (audioPlaybackListeners.size() == 0)
				{
					audioPlaybackListeners = null;
				}
			}
		}
	}

	/**
	 * Returns the current absolute sample index of the given audio provider or <code>-1</code> if it is
	 * <code>null</code>.
	 *
	 * @return the current sample index or -1 if there is no provider open
	 */
	private int getProviderSampleIndex()
	{
		synchronized(positionLock)
		{
			return (sampleProvider == null ? -1 : sampleProvider.getCurrentSampleIndex());
		}
	}

	/**
	 * Fires an event of the given type to all currently registered listeners.
	 */
	private void fireAudioPlayerEvent(AudioPlayerEventType pType)
	{
		// Listeners run under listenerLock, so they cannot add or remove listeners from another
		// thread during a notification, and any they block on this lock wait.
		synchronized(listenerLock)
		{
			if (audioPlayerListeners != null)
			{
				audioPlayerEvent.setType(pType);
				audioPlayerEvent.setCurrentSample(getProviderSampleIndex());
				for (AudioPlayerListener l : audioPlayerListeners)
				{
					try
					{
						l.update(audioPlayerEvent);
					}
					catch (Exception e)
					{
						logger.warn("error notifying listener: " + e, e);
					}
				}
			}
		}
	}

	private void firePlaybackEvent()
	{
		synchronized(listenerLock)
		{
			// The playback event is null until a source has been opened.
			if (audioPlaybackListeners != null && audioPlaybackEvent != null)
			{
				audioPlaybackEvent.setCurrentSample(getCurrentlyPlayingSample());
				for (AudioPlaybackListener l : audioPlaybackListeners)
				{
					try
					{
						l.update(audioPlaybackEvent);
					}
					catch (Exception e)
					{
						logger.warn("error notifying listener: " + e, e);
					}
				}
			}
		}
	}

	/**
	 * Reads the next block of samples from the <code>sample provider</code> (if this player is open and under its
	 * <code>position lock</code>), considering selection ranges. If end of range (of selection or total, if no
	 * selection is active) is reached, it seeks to the beginning (according to type of selection) and reads the next
	 * block (if auto repeat is enabled) in this player's <code>buffer</code>.
	 *
	 * @return the number of valid decoded samples
	 */
	private int readNextBlock()
	{
		int result = 0;
		synchronized(positionLock)
		{
			if (sampleProvider != null && sampleData != null)
			{
				boolean canRepeat = false;
				do
				{
					if (selection == null)
					{
						// simply read the next block of samples (assumes active current position)
						result = sampleProvider.readSamples(sampleData);
					}
					else
					{
						// see if we are still within selection range
						int selectionEnd = selection.getEnd();
						int index = sampleProvider.getCurrentSampleIndex();
						if (index < selectionEnd)
						{
							result = sampleProvider.readSamples(sampleData);
							int decodedEnd = index + result;
							if (decodedEnd > selectionEnd)
							{
								// the last read went beyond the selection: clip the valid sample count at its end
								result -= (decodedEnd - selectionEnd);
								if (result < 0)
								{
									result = 0;
								}
								sampleData.setValidSampleCount(result);
							}
						}
					}
					// Only one seek back is tried per call; if the range is still empty after it,
					// 0 is returned and playback ends instead of looping.
					if (result == 0 && autoRepeat && !canRepeat)
					{
						// Without a selection, repetition restarts from sample 0.
						sampleProvider.seekToSampleIndex(selection == null ? 0 : selection.getStart());
						canRepeat = true;
					}
					else
					{
						canRepeat = false;
					}
				}
				while (canRepeat);
			}
		}
		return result;
	}

	/**
	 * Thread responsible for the actual playback of audio.
	 */
	private final class PlaybackThread extends Thread
	{
		private final SourceDataLine line;
		private final AudioSampleData data;
		private final AudioSampleBuffer buffer;

		/**
		 * @param pLine the output line to use
		 * @param pData the decoded audio data
		 * @param pBuffer the recoded output
		 */
		public PlaybackThread(SourceDataLine pLine, AudioSampleData pData, AudioSampleBuffer pBuffer)
		{
			setName("BZ-AudioPlayer-Playback");
			// Raised above normal so the line is refilled before it runs dry.
			setPriority(Thread.NORM_PRIORITY + 1);
			setDaemon(true);
			line = pLine;
			data = pData;
			buffer = pBuffer;
		}

		/**
		 * Waits for pause status to be terminated (externally) either because playback is being resumed or stopped.
		 */
		private void awaitPauseEnd()
		{
			try
			{
				logger.debug("acquiring pause signaller for wait");
				synchronized (pauseLock)
				{
					logger.info("waiting for pause to end ...");
					// Loops because wait may return spuriously or before the state has left
					// PAUSED.
					while (state == AudioPlayerState.PAUSED)
					{
						pauseLock.wait();
					}
					logger.info("pause ended");
				}
			}
			catch(InterruptedException ie)
			{
				// ignore, outer loop will check again
			}
		}

		/**
		 * Reads from the audio source and writes into the audio output line until output is exhausted or playback
		 * stopped externally.
		 */
		@Override public void run()
		{
			logger.info("starting playback");

			line.start();
			// The byte order of the opened line decides how decoded samples are encoded.
			boolean bigEndianPlatform = line.getFormat().isBigEndian();
			// try to read from the audio source
			int total = readNextBlock();
			while(total > 0)
			{
				data.writeTo(buffer, bigEndianPlatform);
				if (logger.isDebugEnabled())
				{
					logger.debug("playback of " + total + " samples => " + buffer.getValidByteCount() + " bytes");
				}
				// eat as much as possible of the current buffer (decoded, valid samples)
				synchronized(lineLock)
				{
					// avoid race condition of performing close while flushing output data
					buffer.writeTo(line);
				}
				if (isPaused())
				{
					while(isPaused())
					{
						awaitPauseEnd();
					}
					if (isStopped())
					{
						// A stop during a pause discards queued audio before leaving the loop.
						line.flush();
						break;
					}
				}
				else if (isStopped())
				{
					line.flush();
					break;
				}
				total = readNextBlock();
			}
			logger.info("waiting for playback to finish");
			// Lets all queued audio play out before the thread finishes, polling so that a pause
			// or stop is still noticed.
			if (isPlayingOrPaused())
			{
				// wait for notify to resume, could be stopped or done meanwhile, though
				int pending = line.getBufferSize() - line.available();
				while (pending > 0)
				{
					if (logger.isInfoEnabled())
					{
						logger.info("waiting for " + pending + " pending bytes in buffer");
					}
					if (isPaused())
					{
						awaitPauseEnd();
					}
					else if (!isPlaying())
					{
						line.flush();
						break;
					}
					else
					{
						// just wait, might not have been drained fast enough, and we check again whenever we wake up
						try
						{
							Thread.sleep(100);
						}
						catch(InterruptedException ignored)
						{
						}
					}
					pending = line.getBufferSize() - line.available();
				}
				logger.info("finished waiting for buffer draining");
			}
			// A stop or close requested from outside has already set the state and fired its
			// event, so both happen only on natural end.
			if (isPlayingOrPaused())
			{
				line.stop();
				logger.info("playback stopped");
				markStopped();
				fireAudioPlayerEvent(AudioPlayerEventType.STOPPED);
			}
			// choose start of selection or beginning
			AudioSampleRange selection = getSelection();
			// Rewinds so the next start plays from the selection start or the source beginning.
			seekToSampleIndex(selection == null ? 0 : selection.getStart());
		}
	}

	/**
	 * The thread calling {@link AudioPlaybackListener audio playback listeners} to update their progress monitors
	 * during playback.
	 */
	private final class MonitorThread extends Thread
	{
		public MonitorThread()
		{
			setName("BZ-AudioPlayer-Monitor");
			setDaemon(true);
		}

		@Override public void run()
		{
			// Also ends when the player closes, since the state is then neither playing nor
			// paused.
			while(isPlayingOrPaused())
			{
				firePlaybackEvent();
				try
				{
					long interval;
					synchronized (settingsLock)
					{
						// Reread on every loop, so interval changes apply during playback.
						interval = playbackMonitorIntervalMillis;
					}
					Thread.sleep(interval);
				}
				catch(InterruptedException ignored)
				{
				}
			}
		}
	}
}
