package net.brirodor.sound.gui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

import net.brirodor.sound.AudioPosition;
import net.brirodor.sound.AudioSampleProvider;
import net.brirodor.sound.AudioSampleRange;
import net.brirodor.util.EqualTool;
import net.brirodor.util.Logger;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ShieldableArrayList;
import net.brirodor.util.lang.Message;

/**
 * A scrollable (horizontal) panel for audio samples (speech, sound, ...).
 * 
 * @category GUI
 */
public class AudioSampleDisplayPanel extends JPanel
{
    /** the logger for this class */
    private static final Logger LOG = Logger.getLogger(AudioSampleDisplayPanel.class);

    private static final long serialVersionUID = -3233701939505459923L;

    /**
     * This single instance is shared with mAudioDisplay and is never replaced, only reassigned by
     * setSetup.
     */
    private final AudioSampleDisplaySetup mSetup = new AudioSampleDisplaySetup();
    private final AudioSampleDisplayRange mAudioDisplay;
    private final JScrollBar mScroller;
    /**
     * Holds the scroll position of the last paint, or -1 to force the visible marker list to be
     * rebuilt on the next paint. Resize, provider change, setup change and marker toggling all
     * reset it to -1.
     */
    private int mnLastPaintScrollPos = -1;
    private int mnCursorPos = -1;
    private final ShieldableArrayList<AudioPosition> mMarkers = new ShieldableArrayList<AudioPosition>();
    private final ArrayList<AudioPosition> mVisibleMarkers = new ArrayList<AudioPosition>();

    /**
     * Constructor.
     */
    public AudioSampleDisplayPanel()
    {
        setLayout(new BorderLayout());

        final Cursor crosshairCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
        setCursor(crosshairCursor);

        mAudioDisplay = new AudioSampleDisplayRange(mSetup, 10);
        mScroller = new JScrollBar(JScrollBar.HORIZONTAL, 0, 0, 0, 0);
        mScroller.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        mScroller.setFocusable(true);
        mScroller.setUnitIncrement(1);
        mScroller.addAdjustmentListener(new AdjustmentListener()
        {
            public void adjustmentValueChanged(AdjustmentEvent aEvent)
            {
                // Skips the repaint when this position has already been painted, for example after
                // setupZoom2 adjusted the value.
                if (mnLastPaintScrollPos != mScroller.getValue())
                    repaint();
            }
        });
        add(mScroller, BorderLayout.SOUTH);

        addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent aEvent)
            {
                LOG.info("size changed");
                // A new size changes the visible sample range, so cached markers are invalidated
                // before rezooming.
                mnLastPaintScrollPos = -1;
                setupZoom2();
            }
        });

        final Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        addMouseListener(new MouseAdapter()
        {
            private boolean pressed;
            private boolean cursorSwitched;

            private final Runnable scrollCursorTask = new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // The short delay means a quick click keeps the crosshair. The hand cursor
                        // appears only if the button is still down after 100 ms.
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e)
                    {
                        // ignore - continue
                    }

                    // The cursor change is handed back to the event dispatch thread because this
                    // runs on the background switcher thread.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            showScrollCursor();
                        }
                    });
                }
            };

            public synchronized void mousePressed(MouseEvent aEvent)
            {
                // Only one switcher thread is started per press. A press while the hand cursor is
                // already shown starts none.
                if (aEvent.getButton() == MouseEvent.BUTTON1 && !cursorSwitched && !pressed)
                {
                    pressed = true;
                    Thread switchCursorThread = new Thread(scrollCursorTask, "BZ-ScrollCursorSwitcher");
                    // A daemon thread, so a pending switch never keeps the JVM alive.
                    switchCursorThread.setDaemon(true);
                    switchCursorThread.start();
                }
            }

            public synchronized void mouseReleased(MouseEvent aEvent)
            {
                if (aEvent.getButton() == MouseEvent.BUTTON1)
                {
                    pressed = false;
                    if (cursorSwitched)
                    {
                        setCursor(crosshairCursor);
                        cursorSwitched = false;
                    }
                }
            }

            public synchronized void mouseClicked(MouseEvent aEvent)
            {
                // The modifiers must equal Ctrl alone, so Ctrl+Shift or other combinations do not
                // toggle a marker.
                if (aEvent.getButton() == MouseEvent.BUTTON1 && aEvent.getClickCount() == 2 && aEvent.getModifiersEx() == MouseEvent.CTRL_DOWN_MASK)
                {
                    // toggle marker for the sample where the click occured
                    toggleMarkerAt(getSampleAtPixel(aEvent.getX()));
                    // Toggling does not repaint by itself, so the click handler repaints
                    // explicitly.
                    repaint();
                }
            }

            private synchronized void showScrollCursor()
            {
                if (pressed)
                {
                    setCursor(handCursor);
                    cursorSwitched = true;
                }
            }
        });

        addMouseMotionListener(new MouseMotionAdapter()
        {
            /** previous pixel position */
            private int lastX;

            public void mouseDragged(MouseEvent aEvent)
            {
                // This only acts on a drag with button 1 alone. It ignores drags while the
                // scrollbar thumb itself is being adjusted.
                if (aEvent.getModifiers() == MouseEvent.BUTTON1_MASK && mScroller.isVisible() && !mScroller.getValueIsAdjusting())
                {
                    int x = aEvent.getX();
                    // lastX - x makes the content follow the mouse: dragging left gives a positive
                    // distance and scrolls towards later samples.
                    int dist = mAudioDisplay.getSampleCountForPixelDist(lastX - x);

                    if (dist != 0)
                    {
                        int min = mScroller.getMinimum();
                        // This is the largest value that still keeps the full visible window
                        // inside the audio.
                        int max = mScroller.getMaximum() - mScroller.getVisibleAmount();
                        int val = mScroller.getValue();
                        val += dist;
                        if (val < min)
                            val = min;
                        if (val > max)
                            val = max;

                        if (val != mScroller.getValue())
                        {
                            mScroller.setValue(val);
                            // lastX only advances when the scroll value actually changed. Small
                            // movements worth less than one sample therefore accumulate until they
                            // move the view.
                            lastX = x;
                        }
                    }
                }
            }

            public void mouseMoved(MouseEvent aEvent)
            {
                // Seeds the drag origin, since pressing does not record a position.
                lastX = aEvent.getX();
            }
        });

    }

    /**
     * Gets the audio sample provider that can pass data for scrolling.
     * 
     * @return the current audio sample provider, <code>null</code> if no provider is set
     */
    public final AudioSampleProvider getAudioProvider()
    {
        return mAudioDisplay.getAudioProvider();
    }

    /**
     * Sets the audio sample provider.
     * 
     * @param aProvider
     *          the provider
     */
    public final void setAudioProvider(AudioSampleProvider aProvider)
    {
        mAudioDisplay.setAudioProvider(aProvider);

        // The maximum must be set before the value and before setupZoom2, which clamps the value
        // against the new maximum.
        mScroller.setMaximum(mAudioDisplay.getTotalSampleCount());
        mScroller.setValue(0);
        mnLastPaintScrollPos = -1;

        setupZoom2();

        // A provider that cannot be rendered leaves the scroller disabled.
        mScroller.setEnabled(mAudioDisplay.canRender());

        revalidate();
        repaint();
    }

    /**
     * Gets the samples per frame ratio.
     * 
     * @return a positive value
     */
    public final int getSamplesPerFrame()
    {
        return mAudioDisplay.getSamplesPerFrame();
    }

    /**
     * Sets the samples per frame ratio.
     * 
     * @param aSamplesPerFrame
     *          a positive value
     */
    public final void setSamplesPerFrame(int aSamplesPerFrame)
    {
        mAudioDisplay.setSamplesPerFrame(aSamplesPerFrame);
    }

    /**
     * Gets the (current) selection. The selection range is in samples relative to the {@link AudioSampleProvider} provided by {@link #getAudioProvider()}.
     * 
     * @return the current selection, <code>null</code> if no selection exists
     */
    public final AudioSampleRange getSelection()
    {
        return mAudioDisplay.getSelection();
    }

    /**
     * Sets the (current) selection. The selection range is in samples relative to the {@link AudioSampleProvider} provided by {@link #getAudioProvider()}.
     * 
     * @param aPositions
     *          the selection to set
     */
    public final void setSelection(AudioSampleRange aPositions)
    {
        if (!EqualTool.equals(getSelection(), aPositions))
        {
            mAudioDisplay.setSelection(aPositions);
            repaint();
        }
    }

    /**
     * Gets the sample at the specified pixel position. If the sample fragmentation is &lt; 100%, then the position might be 'in between', i.e. there is no exact mapping between a pixel and
     * a sample. {@link #getPixelOfSample(int)} is the reverse method.
     * 
     * @param aPixelPos
     *          the pixel position
     * 
     * @return the sample position (zero based relative to current provider)
     * 
     * @see #getPixelOfSample(int)
     */
    public final int getSampleAtPixel(int aPixelPos)
    {
        int min = mScroller.getValue();
        // The visible window runs from the scroll value for one block increment. Its upper end is
        // clamped to the last existing sample.
        int end = min + mScroller.getBlockIncrement();
        int max = end;
        if (max >= mAudioDisplay.getTotalSampleCount())
            max = mAudioDisplay.getTotalSampleCount() - 1;
        final int ratio = mSetup.getSampleGapPixelDist();
        int pixelPos = aPixelPos;
        // For gaps wider than 2 pixels, half a gap is added so the pixel rounds to the nearest
        // sample instead of the one to its left. With a gap of 6, pixel 10 is treated as 13.
        if (ratio <= 2)
            pixelPos += 0;
        else
            pixelPos += ratio / 2; // we do round the 'distance', we cannot set pixel inbetween
        int sampleDist = mAudioDisplay.getSampleCountForPixelDist(pixelPos);
        int sample = min + sampleDist;

        if (LOG.isDebugEnabled())
        {
            LOG.debug("getSampleAtPixel( " + aPixelPos + " ):");
            LOG.debug("- min:    0");
            LOG.debug("- max:    " + mAudioDisplay.getTotalSampleCount());
            LOG.debug("- block:  " + mScroller.getBlockIncrement());
            LOG.debug("- end:    " + end);
            LOG.debug("- first:  " + min);
            LOG.debug("- last:   " + max);
            LOG.debug("- dist:   " + sampleDist);
            LOG.debug("- sample: " + sample);
        }

        // Keeps the result inside the visible window, so a click outside the rendered area maps to
        // the first or last visible sample.
        if (sample < min)
            sample = min;
        if (sample > max)
            sample = max;

        return sample;
    }

    /**
     * Gets the pixel offset in this panel for a given sample position.
     * 
     * @param aSample
     *          the sample
     * 
     * @return the pixel position, <code>-1</code> if the specified position is not visible
     * 
     * @see #getSampleAtPixel(int)
     */
    public final int getPixelOfSample(int aSample)
    {
        int min = mScroller.getValue();
        int max = min + mScroller.getBlockIncrement();
        if (max >= mAudioDisplay.getTotalSampleCount())
            max = mAudioDisplay.getTotalSampleCount() - 1;

        // Samples outside the visible window yield -1, and the paint code skips drawing those.
        if (min <= aSample && aSample <= max)
            return mAudioDisplay.getPixelOffsetForSample(aSample - min);
        else
            return -1;
    }

    /**
     * Gets the left most sample of the current (visible) range.
     * 
     * @return the left most sample from the current provider
     * 
     * @see AudioSampleProvider
     */
    public final int getLeftSample()
    {
        return mScroller.getValue();
    }

    public final void setLeftSample(int aVal)
    {
        // The value is clamped to 0..total samples. The scrollbar model further limits it to
        // maximum minus visible amount.
        mScroller.setValue(Math.max(0, Math.min(aVal, mAudioDisplay.getTotalSampleCount())));
    }

    /**
     * Returns the absolute cursor position in samples.
     * 
     * @return the cursor position, <code>-1</code> if none was set
     */
    public final int getCursorPosInSamples()
    {
        return mnCursorPos;
    }

    /**
     * Sets the cursor to a sample within the current audio range. The are no precondition checks executed except on the audio scope and the cursor will be shown if it is currently visible.
     * 
     * @param aCursorPos
     *          the cursor position, a negative value will clear the cursor
     */
    public final void setCursorPosInSamples(int aCursorPos)
    {
        setCursorPosInSamples(aCursorPos, false);
    }

    /**
     * Sets the cursor to a sample within the current audio range.
     * 
     * @param aCursorPos
     *          the cursor position, a negative value will clear the cursor
     * @param aChangeVisiblePosition
     *          <code>true</code> if the displayed part of the audio sample range should be changed to show the cursor position, <code>false</code> if no new position should be set
     */
    public final void setCursorPosInSamples(int aCursorPos, boolean aChangeVisiblePosition)
    {
        final int MAX_SAMPLES = mAudioDisplay.getTotalSampleCount();
        int newCursorPos = aCursorPos;
        // Without audio, or for a negative input, the cursor is cleared. A position past the end
        // wraps around. For example, with 1000 samples a request for 2500 lands on 500.
        if (aCursorPos < 0 || MAX_SAMPLES == 0)
            newCursorPos = -1;
        else if (aCursorPos >= MAX_SAMPLES)
            newCursorPos %= MAX_SAMPLES;

        if (mnCursorPos != newCursorPos)
        {
            final int MIN, MAX;
            {
                int leftSample = mScroller.getValue();
                MIN = leftSample;
                MAX = leftSample + mScroller.getBlockIncrement();
            }
            // Visibility is checked both before and after the change. A cursor that moves out of
            // view still needs one repaint to erase it.
            final boolean cursorWasVisible = MIN <= mnCursorPos && mnCursorPos < MAX; // '<' because 'right most' samples are not rendered
            mnCursorPos = newCursorPos;
            boolean cursorIsVisible = MIN <= mnCursorPos && mnCursorPos < MAX; // '<' because 'right most' samples are not rendered

            if (LOG.isDebugEnabled())
                LOG.debug("cursor set at sample " + mnCursorPos);
            // When the new cursor is off screen and scrolling is requested, the cursor becomes the
            // left-most sample. The scroller's adjustment listener then repaints.
            if (cursorIsVisible)
                repaint();
            else if (aChangeVisiblePosition)
                mScroller.setValue(mnCursorPos);
            else if (cursorWasVisible)
                repaint();
        }
    }

    /**
     * Returns the markers
     * 
     * @return the list markers (as sample positions relative to the current provider)
     */
    public final ReadOnlyList<AudioPosition> getMarkers()
    {
        return mMarkers;
    }

    /**
     * Toggles a marker at the given sample position.
     * 
     * @param aSample
     *          a non-negative value which must be within the range of the current provider
     */
    public final void toggleMarker(int aSample)
    {
        toggleMarkerAt(aSample);
    }

    /**
     * Adds an adjustment listener. This alters the encapsulated scroller.
     * 
     * @param l
     *          the listener to add
     * 
     * @see JScrollBar#addAdjustmentListener(AdjustmentListener)
     */
    public void addAdjustmentListener(AdjustmentListener l)
    {
        mScroller.addAdjustmentListener(l);
    }

    /**
     * Removes an adjustment listener.
     * 
     * @param l
     *          the listener to remove
     * 
     * @see JScrollBar#removeAdjustmentListener(AdjustmentListener)
     */
    public void removeAdjustmentListener(AdjustmentListener l)
    {
        mScroller.removeAdjustmentListener(l);
    }

    /**
     * Gets the setup for this display.
     * 
     * @return the display setup (a bidirectional reference)
     * 
     * @see #setSetup(AudioSampleDisplaySetup)
     */
    public final AudioSampleDisplaySetup getSetup()
    {
        return mSetup;
    }

    /**
     * Sets/assigns the display setup for this panel.
     * 
     * @param aSetup
     *          the setup to assign
     * 
     * @see #getSetup()
     */
    public final void setSetup(AudioSampleDisplaySetup aSetup)
    {
        // A null setup is ignored, and an equal one causes no work. The values are copied into the
        // existing mSetup, so references from getSetup and from the display range stay valid.
        if (aSetup != null && !mSetup.equals(aSetup))
        {
            mSetup.assign(aSetup);
            mAudioDisplay.notifySetupChanged();
            mnLastPaintScrollPos = -1;

            setupZoom2();

            revalidate();
            repaint();
        }
    }

    private void setupZoom2()
    {
        final int renderWidth = getRenderBounds().width;
        final int ratio = mSetup.getSampleGapPixelDist();

        // Before layout the width is 0, so no samples are visible and the block increment stays 0.
        int blockIncrement = renderWidth == 0 ? 0 : mAudioDisplay.calculateAndSetupVisibleSamples(renderWidth);

        mScroller.setBlockIncrement(blockIncrement);
        // A negative gap value sets the unit increment to its absolute value. Otherwise one step
        // moves one sample.
        mScroller.setUnitIncrement(ratio < 0 ? -ratio : 1);
        // The visible amount equals the block increment, so a page scroll moves exactly one screen
        // of samples.
        mScroller.setVisibleAmount(blockIncrement);
        if (LOG.isInfoEnabled())
            LOG.info("setupZoom( " + renderWidth + " ): " + blockIncrement);

        int max = mScroller.getMaximum() - blockIncrement;
        int cur = mScroller.getValue();
        // If the window now extends past the end, for example after widening, the value is pulled
        // back so the last samples fill the view. It never goes below 0.
        if (max < cur)
        {
            if (max > 0)
                mScroller.setValue(max);
            else
                mScroller.setValue(0);
        }
    }

    private Rectangle getRenderBounds()
    {
        Dimension dim = getSize();
        Dimension dimScroller = mScroller.getSize();
        Insets insets = getInsets();
        final int width = dim.width - insets.right - insets.left;
        // The scrollbar sits at the bottom, so its height is excluded from the drawing area.
        final int height = dim.height - insets.bottom - insets.top - dimScroller.height;
        return new Rectangle(insets.left, insets.top, width, height);
    }

    /**
     * {@inheritDoc}
     */
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        Rectangle renderBounds = getRenderBounds();
        int scrollerPos = mScroller.getValue();

        if (mAudioDisplay.canRender())
        {
            LOG.info("do render");
            mAudioDisplay.render(g, renderBounds, scrollerPos);

            if (mMarkers.size() > 0)
            {
                // The visible marker list is rebuilt only when the scroll position differs from
                // the last paint or was reset to -1.
                if (mnLastPaintScrollPos != scrollerPos)
                    updateVisibleMarkers(scrollerPos, getSampleAtPixel(renderBounds.x + renderBounds.width));

                if (mVisibleMarkers.size() > 0)
                {
                    g.setColor(mSetup.getMarkColor());

                    for (AudioPosition pos : mVisibleMarkers)
                    {
                        int mark = pos.getSample();
                        int pixPos = getPixelOfSample(mark);
                        if (pixPos >= 0)
                        {
                            if (LOG.isDebugEnabled())
                                LOG.debug("marker is at sample: " + mark + ", pixel: " + pixPos);
                            g.drawLine(pixPos, renderBounds.y, pixPos, renderBounds.y + renderBounds.height);
                        }
                    }
                }
            }

            if (mnCursorPos >= 0)
            {
                int cursorPos = getPixelOfSample(mnCursorPos);
                if (cursorPos >= 0)
                {
                    if (LOG.isDebugEnabled())
                        LOG.debug("cursor is at sample: " + mnCursorPos + ", pixel: " + cursorPos);
                    g.setColor(mSetup.getCursorColor());
                    g.drawLine(cursorPos, renderBounds.y, cursorPos, renderBounds.y + renderBounds.height);
                }
                else
                    LOG.debug("cursor is not visible");
            }
        }
        else
        {
            LOG.info("cannot render");
            // The fill uses the current graphics colour before switching to the foreground colour
            // for the message.
            g.fillRect(renderBounds.x, renderBounds.y, renderBounds.width, renderBounds.height);
            g.setColor(mSetup.getForegroundColor());
            Message msgNoData = new Message(AudioSampleDisplayPanel.class, "format_not_supported");
            g.drawString(msgNoData.format(), renderBounds.x + 10, renderBounds.y + 10 + g.getFontMetrics().getHeight());
        }

        // Recorded after drawing so the adjustment listener and the marker cache can tell whether
        // this position is already painted.
        mnLastPaintScrollPos = scrollerPos;
    }

    private void updateVisibleMarkers(int aMinPos, int aMaxPos)
    {
        mVisibleMarkers.clear();
        for (AudioPosition pos : mMarkers)
        {
            int marker = pos.getSample();
            if (aMinPos <= marker && marker <= aMaxPos)
                mVisibleMarkers.add(pos);
        }
    }

    /**
     * Markers are kept sorted by ascending sample. The loop counts how many markers lie before
     * aSample, giving the insertion index. A marker with the same sample is removed instead, which
     * makes this a toggle. pos = -1 tells the code below that a removal happened, so nothing is
     * inserted.
     */
    private void toggleMarkerAt(int aSample)
    {
        if (aSample >= 0)
        {
            int pos = 0;
            for (AudioPosition audioPos : mMarkers)
            {
                int pixPos = audioPos.getSample();

                if (pixPos < aSample)
                {
                    pos++;
                    continue;
                }

                if (pixPos == aSample)
                {
                    mMarkers.remove(pos);
                    pos = -1;
                }
                break;
            }

            if (pos >= 0)
            {
                // This needs a provider to be set. A marker can only be toggled while audio is
                // loaded.
                final long millis = (long)(mAudioDisplay.getAudioProvider().getSourceFormat().getDurationInSecondsOf(aSample) * 1000.0);
                mMarkers.add(pos, new AudioPosition(aSample, millis));
            }

            // Marks the cached visible markers as stale so the next paint rebuilds them.
            mnLastPaintScrollPos = -1;
        }
    }
}
