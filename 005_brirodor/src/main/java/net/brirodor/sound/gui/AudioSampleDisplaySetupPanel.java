/*
 * Lets the user view and edit the settings for drawing audio samples: six color previews, three
 * bounded integer spinners and six check boxes. getSetup copies the widget state into a new
 * AudioSampleDisplaySetup, and setSetup loads one back into the widgets. Every widget edit is
 * routed to fireChangeEvent, which notifies the ChangeListeners registered on the panel. While
 * setSetup runs, the mbUpdating flag holds back the per-widget events, and a single event is sent
 * once all widgets are set. The listener list is created on the first add and dropped when the
 * last listener is removed.
 */
package net.brirodor.sound.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.brirodor.gui.widget.ComponentFactory;
import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.gui.widget.JColorPreview;
import net.brirodor.util.ModificationEvent;
import net.brirodor.util.ModificationListener;
import net.brirodor.util.lang.Message;

/**
 * Panel that is used to display/edit user-definable settings for
 * displaying audio samples.
 */

public class AudioSampleDisplaySetupPanel extends JPanel {

    public AudioSampleDisplaySetupPanel() {
        // The same 80x24 size is used as preferred, minimum and maximum size, so the grid layout
        // can neither stretch nor shrink the color previews.
        final Dimension PREFERRED_SIZE = new Dimension(80, 24);
        mBackgroundColor.setPreferredSize(PREFERRED_SIZE);
        mBackgroundColor.setMinimumSize(PREFERRED_SIZE);
        mBackgroundColor.setMaximumSize(PREFERRED_SIZE);
        mForegroundColor.setPreferredSize(PREFERRED_SIZE);
        mForegroundColor.setMinimumSize(PREFERRED_SIZE);
        mForegroundColor.setMaximumSize(PREFERRED_SIZE);
        mGridColor.setPreferredSize(PREFERRED_SIZE);
        mGridColor.setMinimumSize(PREFERRED_SIZE);
        mGridColor.setMaximumSize(PREFERRED_SIZE);
        mCursorColor.setPreferredSize(PREFERRED_SIZE);
        mCursorColor.setMinimumSize(PREFERRED_SIZE);
        mCursorColor.setMaximumSize(PREFERRED_SIZE);
        mMarkColor.setPreferredSize(PREFERRED_SIZE);
        mMarkColor.setMinimumSize(PREFERRED_SIZE);
        mMarkColor.setMaximumSize(PREFERRED_SIZE);
        mSelectionColor.setPreferredSize(PREFERRED_SIZE);
        mSelectionColor.setMinimumSize(PREFERRED_SIZE);
        mSelectionColor.setMaximumSize(PREFERRED_SIZE);
        // One listener is shared by all six color previews; it forwards each color modification to
        // the panel's own change listeners.
        ModificationListener modListener = new ModificationListener() {
            public void modified(ModificationEvent mod_event) {
                fireChangeEvent();
            }
        };
        mBackgroundColor.getModifiable().addModificationListener(modListener);
        mForegroundColor.getModifiable().addModificationListener(modListener);
        mGridColor.getModifiable().addModificationListener(modListener);
        mCursorColor.getModifiable().addModificationListener(modListener);
        mMarkColor.getModifiable().addModificationListener(modListener);
        mSelectionColor.getModifiable().addModificationListener(modListener);

        // Each spinner starts at the setup's default value and is bounded by the matching MIN/MAX
        // constants. Its change listener is attached in createSpinner.
        mChannelGapPixelWidth = createSpinner(AudioSampleDisplaySetup.DEF_CHANNEL_GAP_PIXEL_WIDTH,
                                              AudioSampleDisplaySetup.MIN_CHANNEL_GAP_PIXEL_WIDTH,
                                              AudioSampleDisplaySetup.MAX_CHANNEL_GAP_PIXEL_WIDTH);
        mSampleGapPixelDist = createSpinner(AudioSampleDisplaySetup.DEF_SAMPLE_GAP_PIXEL_DIST,
                                            AudioSampleDisplaySetup.MIN_SAMPLE_GAP_PIXEL_DIST,
                                            AudioSampleDisplaySetup.MAX_SAMPLE_GAP_PIXEL_DIST);
        mSamplePixelSize = createSpinner(AudioSampleDisplaySetup.DEF_SAMPLE_PIXEL_SIZE,
                                         AudioSampleDisplaySetup.MIN_SAMPLE_PIXEL_SIZE,
                                         AudioSampleDisplaySetup.MAX_SAMPLE_PIXEL_SIZE);
        // Check box captions are looked up through localize, using this class and the given key.
        mDisplayOrthoCross = createCheckBox(localize("ortho_cross"));
        mDisplayDiagonalCross = createCheckBox(localize("diagonal_cross"));
        mDisplayVerticalBars = createCheckBox(localize("vertical_bars"));
        mDisplayConnectingLines = createCheckBox(localize("connect_lines"));
        mDisplayFrameBoundaries = createCheckBox(localize("frame_boundaries"));
        mPlaybackAutoScroll = createCheckBox(localize("playback_auto_scroll"));

        // The six check boxes are stacked in one vertical box, which fills a single grid cell next
        // to the "display" label.
        Box boxDisplayChoices = Box.createVerticalBox();
        boxDisplayChoices.add(mDisplayOrthoCross);
        boxDisplayChoices.add(mDisplayDiagonalCross);
        boxDisplayChoices.add(mDisplayVerticalBars);
        boxDisplayChoices.add(mDisplayConnectingLines);
        boxDisplayChoices.add(mDisplayFrameBoundaries);
        boxDisplayChoices.add(mPlaybackAutoScroll);

        // LABELS and LABELED_COMPONENTS are parallel arrays of ten entries each: the label at
        // index i describes the component at index i. Reordering one array without the other
        // mislabels the fields.
        final JLabel[] LABELS = {
                ComponentFactory.createUnregisteredLabel(localize("foreground_color")),
                ComponentFactory.createUnregisteredLabel(localize("background_color")),
                ComponentFactory.createUnregisteredLabel(localize("grid_color")),
                ComponentFactory.createUnregisteredLabel(localize("cursor_color")),
                ComponentFactory.createUnregisteredLabel(localize("mark_color")),
                ComponentFactory.createUnregisteredLabel(localize("selection_color")),
                ComponentFactory.createUnregisteredLabel(localize("channel_gap_width")),
                ComponentFactory.createUnregisteredLabel(localize("sample_gap_dist")),
                ComponentFactory.createUnregisteredLabel(localize("sample_size")),
                ComponentFactory.createUnregisteredLabel(localize("display")),
        };
        final Component[] LABELED_COMPONENTS = {
                mForegroundColor,
                mBackgroundColor,
                mGridColor,
                mCursorColor,
                mMarkColor,
                mSelectionColor,
                mChannelGapPixelWidth,
                mSampleGapPixelDist,
                mSamplePixelSize,
                boxDisplayChoices,
        };
        // setLabelFor ties each label to its component, so that label mnemonics and accessibility
        // point at the right widget. The loop relies on both arrays having the same length.
        for (int i = 0; i < LABELS.length; ++i) {
            LABELS[i].setLabelFor(LABELED_COMPONENTS[i]);
        }
        GridLayoutTool.layoutGridPanel(this, LABELS, LABELED_COMPONENTS, false);
    }

    /**
     * Get the current settings as edited by the user from this panel.
     */
    public final synchronized AudioSampleDisplaySetup getSetup() {
        // A new setup object is built on each call, so the caller owns it and later edits in the
        // panel do not change it.
        final AudioSampleDisplaySetup SETUP = new AudioSampleDisplaySetup();
        SETUP.setBackgroundColor(mBackgroundColor.getColor());
        SETUP.setForegroundColor(mForegroundColor.getColor());
        SETUP.setGridColor(mGridColor.getColor());
        SETUP.setCursorColor(mCursorColor.getColor());
        SETUP.setMarkColor(mMarkColor.getColor());
        SETUP.setSelectionColor(mSelectionColor.getColor());
        // Spinner values come back as Number objects and are converted to int here.
        SETUP.setChannelGapPixelWidth(((Number) mChannelGapPixelWidth.getValue()).intValue());
        SETUP.setSampleGapPixelDist(((Number) mSampleGapPixelDist.getValue()).intValue());
        SETUP.setSamplePixelSize(((Number) mSamplePixelSize.getValue()).intValue());
        SETUP.setDisplayOrthoCross(mDisplayOrthoCross.isSelected());
        SETUP.setDisplayDiagonalCross(mDisplayDiagonalCross.isSelected());
        SETUP.setDisplayVerticalBars(mDisplayVerticalBars.isSelected());
        SETUP.setDisplayConnectingLines(mDisplayConnectingLines.isSelected());
        SETUP.setDisplayFrameBoundaries(mDisplayFrameBoundaries.isSelected());
        SETUP.setPlaybackAutoScroll(mPlaybackAutoScroll.isSelected());
        return SETUP;
    }

    /**
     * Set the current settings used by this panel.
     */
    public final synchronized void setSetup(AudioSampleDisplaySetup theSetup) {
        // Programmatic setColor and setValue calls below can trigger the widget listeners. While
        // mbUpdating is true, fireChangeEvent returns at once, so listeners never see a
        // half-loaded setup.
        mbUpdating = true;
        mBackgroundColor.setColor(theSetup.getBackgroundColor());
        mForegroundColor.setColor(theSetup.getForegroundColor());
        mGridColor.setColor(theSetup.getGridColor());
        mCursorColor.setColor(theSetup.getCursorColor());
        mMarkColor.setColor(theSetup.getMarkColor());
        mSelectionColor.setColor(theSetup.getSelectionColor());
        // The int is autoboxed to an Integer for the spinner model.
        mChannelGapPixelWidth.setValue(theSetup.getChannelGapPixelWidth());
        mSampleGapPixelDist.setValue(theSetup.getSampleGapPixelDist());
        mSamplePixelSize.setValue(theSetup.getSamplePixelSize());
        mDisplayOrthoCross.setSelected(theSetup.isDisplayOrthoCross());
        mDisplayDiagonalCross.setSelected(theSetup.isDisplayDiagonalCross());
        mDisplayVerticalBars.setSelected(theSetup.isDisplayVerticalBars());
        mDisplayConnectingLines.setSelected(theSetup.isDisplayConnectingLines());
        mDisplayFrameBoundaries.setSelected(theSetup.isDisplayFrameBoundaries());
        mPlaybackAutoScroll.setSelected(theSetup.isPlaybackAutoScroll());
        mbUpdating = false;
        // Exactly one event follows a full load, so a listener that calls getSetup sees all new
        // values together.
        fireChangeEvent();
    }

    /**
     * Add a listener to be notified for any change on this panel.
     */
    public final synchronized void addChangeListener(ChangeListener theListener) {
        // A null listener is ignored. Duplicates are not filtered, so a listener added twice is
        // notified twice per change.
        if (theListener != null) {
            if (mChangeListeners == null) {
                mChangeListeners = new ArrayList<ChangeListener>();
            }
            mChangeListeners.add(theListener);
        }
    }

    /**
     * Remove a listener that was previously registered with addChangeListener.
     */
    public final synchronized void removeChangeListener(ChangeListener theListener) {
        // ArrayList.remove takes out only the first matching entry. The list is set back to null
        // once it is empty, which is the state fireChangeEvent checks.
        if ((theListener != null) && (mChangeListeners != null)) {
            mChangeListeners.remove(theListener);
            if (mChangeListeners.size() == 0) {
                mChangeListeners = null;
            }
        }
    }

    /**
     * Protected helper for sending the change event to all registered listeners.
     */
    protected final void fireChangeEvent() {
        // One ChangeEvent with this panel as source is shared by all listeners. A listener must
        // not add or remove listeners from inside stateChanged, because changing an ArrayList
        // during the for-each loop makes its iterator throw ConcurrentModificationException.
        if ((!mbUpdating) && (mChangeListeners != null)) {
            final ChangeEvent EVENT = new ChangeEvent(this);
            for (ChangeListener listener : mChangeListeners) {
                listener.stateChanged(EVENT);
            }
        }
    }

    /**
     * Private helper to create a spinner that will notify
     * the change listeners from this panel.
     */
    private JSpinner createSpinner(int theInitialValue,
                                   int theMinValue,
                                   int theMaxValue) {
        // The step size is 1, so the arrow buttons move the value one pixel at a time within the
        // given bounds.
        JSpinner oSpinner = new JSpinner(new SpinnerNumberModel(theInitialValue, theMinValue, theMaxValue, 1));
        // The spinner reports every value change, including those made by setSetup; mbUpdating
        // holds those back.
        oSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                fireChangeEvent();
            }
        });
        return oSpinner;
    }

    /**
     * Private helper to create a check box that will notify
     * the change listeners from this panel.
     */
    private JCheckBox createCheckBox(String text) {
        JCheckBox oCheckBox = new JCheckBox(text);
        // An ActionListener fires on user clicks but not on setSelected. Because of this, the
        // check box updates in setSetup produce no events of their own.
        oCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireChangeEvent();
            }
        });
        return oCheckBox;
    }

    private String localize(String key) {
        // A new Message is built on each call and formatted right away into the localized text for
        // the key.
        return new Message(AudioSampleDisplaySetupPanel.class, key).format();
    }


    private static final long serialVersionUID = 2278537384910574503L;

    /**
     * This is null while no listener is registered, and is created by addChangeListener.
     */
    private ArrayList<ChangeListener> mChangeListeners;
    /**
     * True only while setSetup is loading values; fireChangeEvent sends nothing while it is set.
     */
    private boolean mbUpdating;

    // Components to display/edit the current setup:

    private JColorPreview mBackgroundColor = new JColorPreview();
    private JColorPreview mForegroundColor = new JColorPreview();
    private JColorPreview mGridColor = new JColorPreview();
    private JColorPreview mCursorColor = new JColorPreview();
    private JColorPreview mMarkColor = new JColorPreview();
    private JColorPreview mSelectionColor = new JColorPreview();
    /**
     * The spinners and check boxes are assigned once, in the constructor, through createSpinner
     * and createCheckBox.
     */
    private final JSpinner mChannelGapPixelWidth;
    private final JSpinner mSampleGapPixelDist;
    private final JSpinner mSamplePixelSize;
    private final JCheckBox mDisplayOrthoCross;
    private final JCheckBox mDisplayDiagonalCross;
    private final JCheckBox mDisplayVerticalBars;
    private final JCheckBox mDisplayConnectingLines;
    private final JCheckBox mDisplayFrameBoundaries;
    private final JCheckBox mPlaybackAutoScroll;

}
