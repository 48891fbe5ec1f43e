/*
 * Shows read-only facts about an audio stream: its format, a status text, the provider's total
 * bytes, samples and duration, and three positions (left border, cursor, right border) as a sample
 * number and a time. setFormat stores the format in mFormat, and setPositionFields needs that
 * format to turn a position into a time. Until a non-null format has been set, positions show the
 * "undefined" text. Every value field comes from createField, which registers it with mFactory and
 * starts it at the "undefined" text.
 */
package net.brirodor.sound.gui;

import java.awt.Cursor;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.brirodor.gui.widget.ComponentFactory;
import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.sound.AudioSampleFormat;
import net.brirodor.sound.AudioSampleProvider;
import net.brirodor.util.EnumHelper;
import net.brirodor.util.FileSizeFormat;
import net.brirodor.util.TimeInterval;

/**
 * Panel that is used to display information about the format of an
 * audio stream/file.
 */

public class AudioSampleFormatPanel extends JPanel {

    public AudioSampleFormatPanel() {
        mDescription = createField();
        mChannelCount = createField();
        mSampleBits = createField();
        mSampleKind = createField();
        mSampleRate = createField();
        mStatus = createField();
        mAudioLength = createField();
        mSampleCount = createField();
        mAudioDuration = createField();
        mLeftSample = createField();
        mLeftTime = createField();
        mCursorSample = createField();
        mCursorTime = createField();
        mRightSample = createField();
        mRightTime = createField();
        // The label and value arrays are parallel, with 17 entries each. The blank labels at the
        // same index in both columns produce empty spacer rows that split the display into groups.
        // The "sample_size" label pairs with mSampleBits.
        GridLayoutTool.layoutGridPanel(this,
                new JComponent[]{
                        mFactory.createLabel("description", null),
                        mFactory.createLabel("channel_count", null),
                        mFactory.createLabel("sample_size", null),
                        mFactory.createLabel("sample_kind", null),
                        mFactory.createLabel("sample_rate", null),
                        mFactory.createLabel("status", null),
                        mFactory.createLabel("audio", null),
                        mFactory.createLabel("samples", null),
                        mFactory.createLabel("seconds", null),
                        new JLabel(" "),  // pseudo-spacer label
                        mFactory.createLabel("left_sample", null),
                        mFactory.createLabel("cursor_sample", null),
                        mFactory.createLabel("right_sample", null),
                        new JLabel(" "),  // pseudo-spacer label
                        mFactory.createLabel("left_time", null),
                        mFactory.createLabel("cursor_time", null),
                        mFactory.createLabel("right_time", null),
                },
                new JComponent[]{
                        mDescription,
                        mChannelCount,
                        mSampleBits,
                        mSampleKind,
                        mSampleRate,
                        mStatus,
                        mAudioLength,
                        mSampleCount,
                        mAudioDuration,
                        new JLabel(" "),  // pseudo-spacer label
                        mLeftSample,
                        mCursorSample,
                        mRightSample,
                        new JLabel(" "),  // pseudo-spacer label
                        mLeftTime,
                        mCursorTime,
                        mRightTime,
                },
                false
        );
    }

    /**
     * Update the format information to conform to the specified format.
     */
    public final void setFormat(AudioSampleFormat theFormat, String theStatus, AudioSampleProvider theProvider) {
        // The format is kept so that later setLeftPos, setCursorPos and setRightPos calls can
        // convert positions to times.
        mFormat = theFormat;
        if (mFormat != null) {
            if (mFormat.getDescription() != null) {
                mDescription.setText(mFormat.getDescription());
            } else {
                mDescription.setText(mUndefined);
            }
            // A zero channel count, sample rate or sample size is shown as undefined instead of as
            // the number 0.
            if (mFormat.getChannelCount() != 0) {
                mChannelCount.setText(Integer.toString(mFormat.getChannelCount()));
            } else {
                mChannelCount.setText(mUndefined);
            }
            // The sample kind is formatted through EnumHelper.formatGui without a null check on
            // its value.
            mSampleKind.setText(EnumHelper.formatGui(mFormat.getSampleKind()));
            if (mFormat.getSampleRateHz() != 0) {
                mSampleRate.setText(mFactory.getResourceString(
                        "sample_rate_value", null, Integer.valueOf(mFormat.getSampleRateHz()))
                );
            } else {
                mSampleRate.setText(mUndefined);
            }
            if (mFormat.getSampleBits() != 0) {
                mSampleBits.setText(mFactory.getResourceString(
                        "sample_size_value", null, Integer.valueOf(mFormat.getSampleBits()))
                );
            } else {
                mSampleBits.setText(mUndefined);
            }
        } else {
            mChannelCount.setText(mUndefined);
            mSampleKind.setText(mUndefined);
            mSampleRate.setText(mUndefined);
            mSampleBits.setText(mUndefined);
        }
        // The status text is shown as passed in, whether or not a format or provider is present.
        mStatus.setText(theStatus);
        // Totals come from the provider, not the format. Without a provider, all three total
        // fields fall back to the "undefined" text.
        if (theProvider != null) {
            mAudioLength.setText(mFactory.getResourceString(
                    "audio_bytes", null, FileSizeFormat.format(theProvider.getTotalDataBytes()))
            );
            mSampleCount.setText(mFactory.getResourceString(
                    "sample_count", null, Integer.valueOf(theProvider.getTotalSampleCount()))
            );
            mAudioDuration.setText(formatDurationText(theProvider.getTotalDurationInSeconds()));
        } else {
            mAudioLength.setText(mUndefined);
            mSampleCount.setText(mUndefined);
            mAudioDuration.setText(mUndefined);
        }
    }

    /**
     * Format a duration as HH:mm:ss followed by six fractional second digits.
     */
    private String formatDurationText(double theSeconds) {
        // The cast binds before the multiply, so only whole seconds reach the HH:mm:ss part, and
        // the fraction comes from the separate %f text. Example: 75.25 gives (long) 75 * 1000 =
        // 75000 ms, shown as "00:01:15"; "%1$1.6f" gives "75.250000", and the substring from '.'
        // is ".250000", so the result is "00:01:15.250000".
        double dSeconds = theSeconds;
        String sTimeSequenceText = TimeInterval.formatDuration((long) dSeconds * 1000, "HH:mm:ss");
        // Locale.ROOT makes the decimal separator a '.', which the indexOf call below depends on.
        String sFracSeconds = String.format(Locale.ROOT, "%1$1.6f", dSeconds);
        return sTimeSequenceText + sFracSeconds.substring(sFracSeconds.indexOf('.'));
    }

    /**
     * Set the position that is currently at the left border.
     */
    public final void setLeftPos(int thePos) {
        setPositionFields(thePos, mLeftSample, mLeftTime);
    }

    /**
     * Set the position that is currently under the cursor.
     */
    public final void setCursorPos(int thePos) {
        setPositionFields(thePos, mCursorSample, mCursorTime);
    }

    /**
     * Set the position that is currently at the right border.
     */
    public final void setRightPos(int thePos) {
        setPositionFields(thePos, mRightSample, mRightTime);
    }

    private void setPositionFields(int thePos, JTextField theSample, JTextField theTime) {
        // A negative position, or no format yet, shows the "undefined" text in both fields.
        if ((thePos >= 0) && (mFormat != null)) {
            // sample numbers are shown one-based
            theSample.setText(String.format("%1$,1d", Integer.valueOf(thePos + 1)));
            // The time uses the zero-based position, so sample 0 maps to the format's duration of
            // 0 samples.
            theTime.setText(formatDurationText(mFormat.getDurationInSecondsOf(thePos)));
        } else {
            theSample.setText(mUndefined);
            theTime.setText(mUndefined);
        }
    }

    private final JTextField createField() {
        final JTextField FIELD = new JTextField();
        mFactory.registerComponent(FIELD);
        // The field has no border and cannot be edited, but shows a text cursor so the user can
        // still select and copy its text.
        FIELD.setBorder(null);
        FIELD.setEditable(false);
        FIELD.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        FIELD.setText(mUndefined);
        return FIELD;
    }


    private static final long serialVersionUID = -3853160407425561339L;

    private final JTextField mDescription;
    private final JTextField mChannelCount;
    private final JTextField mSampleKind;
    private final JTextField mSampleRate;
    private final JTextField mSampleBits;
    private final JTextField mStatus;
    private final JTextField mAudioLength;
    private final JTextField mSampleCount;
    private final JTextField mAudioDuration;
    private final JTextField mLeftSample;
    private final JTextField mLeftTime;
    private final JTextField mCursorSample;
    private final JTextField mCursorTime;
    private final JTextField mRightSample;
    private final JTextField mRightTime;

    private final ComponentFactory mFactory = new ComponentFactory(getClass(), this);
    private AudioSampleFormat mFormat;
    /**
     * This initializer runs after mFactory's, since it is declared below it. Both run before the
     * constructor body, so createField can already use them.
     */
    private final String mUndefined = mFactory.getResourceString("undefined", null);

}
