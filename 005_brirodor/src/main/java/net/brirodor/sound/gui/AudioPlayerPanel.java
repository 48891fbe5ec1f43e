/*
 * A Swing toolbar that owns an AudioPlayer and mirrors its state in play, pause, stop, previous,
 * next, repeat and info buttons and a time label. Player state events are posted to the event
 * dispatch thread, where they refresh the buttons and, on STOPPED, reset the time. Playback ticks,
 * requested every 50 ms, refresh the time label. Previous, next and info only forward to Actions
 * supplied by the caller. The label shows elapsed or remaining time, toggled by double-click, and
 * blinks while paused by swapping its foreground with its background.
 */
package net.brirodor.sound.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import net.brirodor.gui.widget.MouseDoubleClickedHandlerAdapter;
import net.brirodor.sound.AudioPlaybackEvent;
import net.brirodor.sound.AudioPlaybackListener;
import net.brirodor.sound.AudioPlayer;
import net.brirodor.sound.AudioPlayerEvent;
import net.brirodor.sound.AudioPlayerEventType;
import net.brirodor.sound.AudioPlayerListener;
import net.brirodor.sound.AudioSampleProvider;
import net.brirodor.util.Logger;
import net.brirodor.util.TimeInterval;
import net.brirodor.util.lang.Message;

public class AudioPlayerPanel extends JToolBar
{
	private static final Logger	logger					= Logger.getLogger(AudioPlayerPanel.class);

	private static final long	serialVersionUID		= -2879347969238738056L;

	private final AudioPlayer	mPlayer;

	private final JToggleButton	mPlayBtn;
	private final JToggleButton	mPauseBtn;
	private final JButton		mStopBtn;

	private final JButton		mPrevBtn;
	private Action				mPrevAction;

	private final JButton		mNextBtn;
	private Action				mNextAction;

	private final JToggleButton	mRepeatBtn;

	private final JButton		mInfoBtn;
	private Action				mInfoAction;

	private final JLabel		mPlayTime;
	private final String		mPlayTimeNormalMsg;
	private final String		mPlayTimeReverseMsg;
	private boolean				mbDisplayRemainingPlayTime;
	private long				mnLastDisplayedSample;
	private Color				mOriginalForeground;

	public AudioPlayerPanel()
	{
		super();
		setFloatable(false);
		mPlayer = new AudioPlayer();
		// Swing components may only be touched on the event dispatch thread, so each listener
		// posts its work with invokeLater instead of updating inline.
		mPlayer.addAudioPlayerListener(new AudioPlayerListener()
		{
			@Override
			public void update(AudioPlayerEvent pEvent)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						updateControls();
						if (pEvent.getType() == AudioPlayerEventType.STOPPED)
						{
							resetTimeDisplay();
						}
					}
				});
			}
		});
		// The 50 ms tick sets how often the label can change, and it samples each 500 ms blink
		// phase about ten times.
		mPlayer.setPlaybackMonitorIntervalMillis(50);
		mPlayer.addAudioPlaybackListener(new AudioPlaybackListener()
		{
			@Override
			public void update(AudioPlaybackEvent event)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						updateTimeDisplay(false);
					}
				});
			}
		});
		int nIconFontSize;
		int nIconSize;
		int nIconButtonSize;
		AudioPlayerIcon playIcon, pauseIcon, stopIcon;
		AudioPlayerIcon nextAudioIcon, prevAudioIcon;
		AudioPlayerIcon repeatIcon, infoIcon;
		Dimension iconBtnDim;

		// Sizes follow the toolbar font: a 12-point font gives 10-pixel icons in 16-pixel square
		// buttons.
		nIconFontSize = getFont().getSize() - 2;
		nIconSize = nIconFontSize;
		nIconButtonSize = nIconFontSize + 6;

		playIcon = new AudioPlayerIcon(AudioPlayerIconType.PLAY, nIconSize);
		pauseIcon = new AudioPlayerIcon(AudioPlayerIconType.PAUSE, nIconSize);
		stopIcon = new AudioPlayerIcon(AudioPlayerIconType.STOP, nIconSize);
		prevAudioIcon = new AudioPlayerIcon(AudioPlayerIconType.PREVIOUS, nIconSize);
		nextAudioIcon = new AudioPlayerIcon(AudioPlayerIconType.NEXT, nIconSize);
		repeatIcon = new AudioPlayerIcon(AudioPlayerIconType.REPEAT, nIconSize);
		infoIcon = new AudioPlayerIcon(AudioPlayerIconType.INFO, nIconSize);

		iconBtnDim = new Dimension(nIconButtonSize, nIconButtonSize);

		mPlayBtn = new JToggleButton(playIcon);
		mPauseBtn = new JToggleButton(pauseIcon);
		mStopBtn = new JButton(stopIcon);
		mPrevBtn = new JButton(prevAudioIcon);
		mNextBtn = new JButton(nextAudioIcon);
		mRepeatBtn = new JToggleButton(repeatIcon);
		mInfoBtn = new JButton(infoIcon);
		// The player and the display flag already exist here, since the flag defaults to false, so
		// the label starts as elapsed time zero.
		mPlayTime = new JLabel(formatSampleTime(0));
		mPlayTimeNormalMsg = new Message(AudioPlayerPanel.class, "play_time_normal").format();
		mPlayTimeReverseMsg = new Message(AudioPlayerPanel.class, "play_time_reverse").format();
		mPlayTime.setToolTipText(mPlayTimeNormalMsg);

		mPlayBtn.setPreferredSize(iconBtnDim);
		mPlayBtn.setToolTipText(playIcon.getText());
		mPlayBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				mPlayer.startPlayback();
			}
		});

		mPauseBtn.setPreferredSize(iconBtnDim);
		mPauseBtn.setToolTipText(pauseIcon.getText());
		mPauseBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				// Pause toggles, pausing while playing and resuming otherwise; updateControls
				// enables it only while playing or paused.
				if (mPlayer.isPlaying())
				{
					mPlayer.pausePlayback();
				}
				else
				{
					mPlayer.startPlayback();
				}
			}
		});

		mStopBtn.setPreferredSize(iconBtnDim);
		mStopBtn.setToolTipText(stopIcon.getText());
		mStopBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				mPlayer.stopPlayback();
			}
		});

		mPrevBtn.setPreferredSize(iconBtnDim);
		mPrevBtn.setToolTipText(prevAudioIcon.getText());
		mPrevBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				if (mPrevAction != null)
				{
					mPrevAction.actionPerformed(event);
				}
			}
		});

		mNextBtn.setPreferredSize(iconBtnDim);
		mNextBtn.setToolTipText(nextAudioIcon.getText());
		mNextBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				if (mNextAction != null)
				{
					mNextAction.actionPerformed(event);
				}
			}
		});

		mRepeatBtn.setPreferredSize(iconBtnDim);
		mRepeatBtn.setToolTipText(repeatIcon.getText());
		mRepeatBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				// The repeat flag lives in the player, so the button's selection is read back from
				// it rather than left to Swing's own toggling.
				mPlayer.setAutoRepeat(!mPlayer.isAutoRepeat());
				mRepeatBtn.setSelected(mPlayer.isAutoRepeat());
			}
		});

		mInfoBtn.setPreferredSize(iconBtnDim);
		mInfoBtn.setToolTipText(infoIcon.getText());
		mInfoBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				if (mInfoAction != null)
				{
					mInfoAction.actionPerformed(event);
				}
			}
		});

		mPlayTime.addMouseListener(new MouseDoubleClickedHandlerAdapter()
		{
			public void mouseDoubleClicked()
			{
				setDisplayRemainingPlayTime(!isDisplayRemainingPlayTime());
			}
		});

		add(mPlayBtn);
		add(mPauseBtn);
		add(mStopBtn);
		addSeparator();
		add(mPrevBtn);
		add(mNextBtn);
		addSeparator();
		add(mPlayTime);
		addSeparator();
		add(mRepeatBtn);
		add(mInfoBtn);

		// Syncs the buttons with the new player; with no Actions set yet, previous, next and info
		// start disabled.
		updateControls();
	}

	// --- accessors ---

	public final AudioPlayer getPlayer()
	{
		return mPlayer;
	}

	public final boolean isDisplayRemainingPlayTime()
	{
		return mbDisplayRemainingPlayTime;
	}

	/**
	 * While playing, the next playback tick redraws the label in the new mode; otherwise the
	 * redraw is forced here, because nothing else would refresh it.
	 */
	public final void setDisplayRemainingPlayTime(boolean pbDisplayRemainingPlayTime)
	{
		if (mbDisplayRemainingPlayTime != pbDisplayRemainingPlayTime)
		{
			mbDisplayRemainingPlayTime = pbDisplayRemainingPlayTime;
			mPlayTime.setToolTipText(mbDisplayRemainingPlayTime ? mPlayTimeReverseMsg : mPlayTimeNormalMsg);
			if (!mPlayer.isPlaying())
			{
				updateTimeDisplay(true);
			}
		}
	}

	public final synchronized boolean isAutoRepeat()
	{
		return mPlayer.isAutoRepeat();
	}

	/**
	 * Comparing first turns a repeated call into a no-op that leaves the button untouched.
	 */
	public final synchronized void setAutoRepeat(boolean pbAutoRepeat)
	{
		if (mPlayer.isAutoRepeat() != pbAutoRepeat)
		{
			mPlayer.setAutoRepeat(pbAutoRepeat);
			mRepeatBtn.setSelected(mPlayer.isAutoRepeat());
		}
	}

	public final Action getPrevAction()
	{
		return mPrevAction;
	}

	/**
	 * A non-null Action enables the button, but updateControls also requires an open player, so
	 * the next player event may disable it again.
	 */
	public final void setPrevAction(Action pAction)
	{
		mPrevAction = pAction;
		mPrevBtn.setEnabled(mPrevAction != null);
	}

	public final Action getNextAction()
	{
		return mNextAction;
	}

	public final void setNextAction(Action pAction)
	{
		mNextAction = pAction;
		mNextBtn.setEnabled(mNextAction != null);
	}

	public final Action getInfoAction()
	{
		return mInfoAction;
	}

	public final void setInfoAction(Action pAction)
	{
		mInfoAction = pAction;
		mInfoBtn.setEnabled(mInfoAction != null);
	}

	// --- operations ---

	public final void seekToSampleIndex(int pnSampleIndex)
	{
		mPlayer.seekToSampleIndex(pnSampleIndex);
		// The label is set from the requested index at once instead of waiting for the next
		// playback tick.
		mPlayTime.setText(formatSampleTime(pnSampleIndex));
	}

	public final void setAudioProvider(AudioSampleProvider pProvider)
	{
		mPlayer.open(pProvider);
		updateControls();
		// The redraw is forced because the current sample may equal the last shown one while the
		// total duration, and so a remaining-time display, has changed.
		updateTimeDisplay(true);
	}

	// --- helpers ---

	private void updateControls()
	{
		boolean bOpen, bPlaying, bPaused;
		bOpen = mPlayer.isOpen();
		bPlaying = mPlayer.isPlaying();
		bPaused = mPlayer.isPaused();
		// Play is enabled only when open and not playing, and shows selected while playing or
		// paused; pause and stop are enabled only while playing or paused.
		boolean bPlayingPausedEnabled = bPlaying || bPaused;

		mPlayBtn.setEnabled(bOpen && !bPlaying);
		mPlayBtn.setSelected(bPlayingPausedEnabled);

		mPauseBtn.setEnabled(bPlayingPausedEnabled);
		mPauseBtn.setSelected(bPaused);

		mStopBtn.setEnabled(bPlayingPausedEnabled);

		mPrevBtn.setEnabled(bOpen && mPrevAction != null);
		mNextBtn.setEnabled(bOpen && mNextAction != null);

		mRepeatBtn.setSelected(mPlayer.isAutoRepeat());

		mInfoBtn.setEnabled(mInfoAction != null);
	}

	private String formatSampleTime(int pnSampleIndex)
	{
		int nTotalSamples, nRestSamples, nDisplaySamples;
		String strTime;
		nTotalSamples = mPlayer.getTotalDuration().getSample();
		// The index wraps at the total: with 44100 total samples, index 50000 gives 5900; with a
		// total of zero the index is used as is.
		nRestSamples = (nTotalSamples == 0) ? pnSampleIndex : (pnSampleIndex % nTotalSamples);
		// Remaining time counts down from the total: 44100 minus 5900 shows 38200 samples,
		// formatted with a leading minus sign.
		nDisplaySamples = mbDisplayRemainingPlayTime ? (nTotalSamples - nRestSamples) : nRestSamples;
		strTime = TimeInterval.formatDuration(mPlayer.getMillisForSample(nDisplaySamples), mbDisplayRemainingPlayTime ? "- H:mm:ss.SSS" : "H:mm:ss.SSS");
		// remove 2 digits millis-seconds
		strTime = strTime.substring(0, strTime.length() - 2);
		return strTime;
	}

	private void hideTimeText()
	{
		// A null saved colour means the text is visible; the guard stops a second hide from saving
		// the background colour as the original.
		if (mOriginalForeground == null)
		{
			mOriginalForeground = mPlayTime.getForeground();
			mPlayTime.setForeground(mPlayTime.getBackground());
		}
	}

	private void showTimeText()
	{
		if (mOriginalForeground != null)
		{
			mPlayTime.setForeground(mOriginalForeground);
			mOriginalForeground = null;
		}
	}

	private void updateTimeDisplay(boolean pbForce)
	{
		int nSample;
		nSample = mPlayer.getCurrentlyPlayingSample();
		// Ticks arrive every 50 ms, so the text is rebuilt only when the sample moved or a caller
		// forces it.
		if (mnLastDisplayedSample != nSample || pbForce)
		{
			mPlayTime.setText(formatSampleTime(nSample));
			mnLastDisplayedSample = nSample;
		}
		if (mPlayer.isPaused())
		{
			// blink the time display while paused
			if (System.currentTimeMillis() / 500 % 2 != 0)
			{
				// Odd half-second slots show the text and even ones hide it: at 1700 ms the slot
				// is 3, so it shows; at 1250 ms it is 2, so it hides.
				showTimeText();
			}
			else
			{
				hideTimeText();
			}
		}
		else
		{
			// Restores the colour if playback resumed while the text was hidden in a blink phase.
			showTimeText();
		}
	}

	private void resetTimeDisplay()
	{
		// Stop can arrive during a hidden blink phase, so the colour is restored before the zero
		// time is shown.
		showTimeText();
		mPlayTime.setText(formatSampleTime(0));
	}

}
