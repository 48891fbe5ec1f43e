/*
 * Shows audio frame statistics taken from MP3 meta data as eleven labelled text fields. The
 * constructor lays out the labels next to the fields in matching order. setData pulls the frame
 * statistics out of the meta data and keeps them. It then fills each field with a formatted
 * resource message, where the message key often depends on the statistics' values; with no
 * statistics, every field gets the unavailable message instead. isMP3DataValid only reports
 * whether the last setData call found statistics, so it returns false until setData has been
 * called.
 */
package net.brirodor.sound.mp3.gui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTextField;

import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.sound.mp3.MP3MetaData;
import net.brirodor.sound.mp3.MPEGAudioFrameStatistics;

/**
 * Panel for MP3 meta data and general statistics.
 */
public class MP3MetaDataStatsPanel extends MP3MetaDataPanelBase {
  //
  // *****************************************************************************
  // Constants
  // *****************************************************************************
  //

  private static final long serialVersionUID = 2258497268045966809L;

  //
  // *****************************************************************************
  // Instance data
  // *****************************************************************************
  //

  /** Audio stats (may be <code>null</code>) */
  private MPEGAudioFrameStatistics mAudioFrameStats;

  /** Field: Size of leading non-audio data */
  private final JTextField mOffset     = createTextField();
  /** Field: Size of audio data in file */
  private final JTextField mSize       = createTextField();
  /** Field: Number of audio frames found */
  private final JTextField mFrames     = createTextField();
  /** Field: Consistency */
  private final JTextField mConsistency = createTextField();
  /** Field: Bit-Rate */
  private final JTextField mBitrate    = createTextField();
  /** Field: duration */
  private final JTextField mTime       = createTextField();
  /** Field: Frame sizes */
  private final JTextField mFrameSizes = createTextField();
  /** Field: Frame CRC values */
  private final JTextField mFrameCRCs_1 = createTextField();
  /** Field: Frame CRC values */
  private final JTextField mFrameCRCs_2 = createTextField();
  /** Field: Frame padding */
  private final JTextField mFramePadding = createTextField();
  /** Field: Non-audio data */
  private final JTextField mNonAudio    = createTextField();

  //
  // *****************************************************************************
  // Constructors
  // *****************************************************************************
  //

  // === Public ==============================================================

  /**
   * Create panel.
   */
  public MP3MetaDataStatsPanel() {
    // The label array and the component array are paired by index, so each row's label and field
    // must sit at the same position in both arrays; adding a row means inserting into both at the
    // same place.
    GridLayoutTool.layoutGridPanel(this,
        new JLabel[] {
            createLabel("offset_label"),       //$NON-NLS-1$
            createLabel("size_label"),         //$NON-NLS-1$
            createLabel("frames_label"),       //$NON-NLS-1$
            createLabel("consistency_label"),  //$NON-NLS-1$
            createLabel("bitrate_label"),      //$NON-NLS-1$
            createLabel("time_label"),         //$NON-NLS-1$
            createLabel("frame_size_label"),   //$NON-NLS-1$
            createLabel("frame_crc_label_1"),  //$NON-NLS-1$
            createLabel("frame_crc_label_2"),  //$NON-NLS-1$
            createLabel("frame_padding_label"),//$NON-NLS-1$
            createLabel("non_audio_label")     //$NON-NLS-1$
        },
        new Component[] {
            mOffset,
            mSize,
            mFrames,
            mConsistency,
            mBitrate,
            mTime,
            mFrameSizes,
            mFrameCRCs_1,
            mFrameCRCs_2,
            mFramePadding,
            mNonAudio
        }, false);

    addEmptyBorder();
  }

  /**
   * Set MP3 meta data.
   *
   * @param pMetaData   meta data
   */
  @Override
  public final void setData(final MP3MetaData pMetaData) {
    // A null meta data argument is handled the same way as meta data without statistics. The
    // stored reference is what isMP3DataValid later checks.
    mAudioFrameStats = pMetaData != null ? pMetaData.getAudioFrameStats() : null;

    if(mAudioFrameStats != null) {
      // Every value goes through a message key, so wording and units come from the resource lookup
      // in formatMsg, not from this class.
      mOffset.setText(formatMsg("offset_value", formatOffset(mAudioFrameStats.getOffsetInFile())));           //$NON-NLS-1$
      mSize.setText(formatMsg("size_value", formatLargeNumber(mAudioFrameStats.getAudioSize())));             //$NON-NLS-1$
      mFrames.setText(formatMsg("frames_value", formatLargeNumber(mAudioFrameStats.getFrameCount())));        //$NON-NLS-1$
      // The key is built by concatenation: a consistent stream gives "consistency_ok" and an
      // inconsistent one gives "consistency_not_ok", so both keys must exist in the resources.
      mConsistency.setText(formatMsg("consistency_" + (mAudioFrameStats.isConsistent() ? "" : "not_") + "ok"));  //$NON-NLS-1$//$NON-NLS-2$
      final boolean vbr = mAudioFrameStats.isVBR();
      // VBR streams show the average bit rate under "bitrate_value_vbr"; other streams show the
      // minimum bit rate under "bitrate_value_cbr". The bit rate is passed to formatMsg directly,
      // without formatLargeNumber.
      mBitrate.setText(formatMsg("bitrate_value_" + (vbr ? "vbr" : "cbr"),
                       vbr ? mAudioFrameStats.getAvgBitRate() : mAudioFrameStats.getMinBitRate()));                //$NON-NLS-1$ //$NON-NLS-2$
      // The cast to long drops any fractional milliseconds before formatDuration sees the value.
      mTime.setText(formatMsg("time_value", formatDuration((long)mAudioFrameStats.getAudioDurationMillis())));  //$NON-NLS-1$

      final int minFrameSize = mAudioFrameStats.getMinFrameSize();
      final int maxFrameSize = mAudioFrameStats.getMaxFrameSize();
      // Equal minimum and maximum frame sizes mean a single size is shown. For example, a minimum
      // of 417 and a maximum of 418 selects "frame_size_values" with 417, 418 and the unformatted
      // average.
      if(minFrameSize == maxFrameSize) {
        mFrameSizes.setText(formatMsg("frame_size_value", formatLargeNumber(minFrameSize)));                   //$NON-NLS-1$
      }
      else {
        mFrameSizes.setText(formatMsg("frame_size_values",                                                     //$NON-NLS-1$
                                      formatLargeNumber(minFrameSize),
                                      formatLargeNumber(maxFrameSize),
                                      mAudioFrameStats.getAvgFrameSize()));
      }

      final long protectedFrameCount = mAudioFrameStats.getProtectedFrameCount();
      // With no CRC-protected frames, both CRC rows get fixed messages that take no arguments.
      // Otherwise the first row shows the protected frame count and protection size, and the
      // second shows how many frames failed their CRC.
      if(protectedFrameCount > 0) {
        mFrameCRCs_1.setText(formatMsg("frame_crc_values_1",                                                   //$NON-NLS-1$
                                       formatLargeNumber(protectedFrameCount),
                                       formatLargeNumber(mAudioFrameStats.getProtectionSize())));
        mFrameCRCs_2.setText(formatMsg("frame_crc_values_2",                                                   //$NON-NLS-1$
                                       formatLargeNumber(mAudioFrameStats.getNumberOfFramesWithInvalidCRC())));
      }
      else {
        mFrameCRCs_1.setText(formatMsg("frame_crc_value_1"));                                                  //$NON-NLS-1$
        mFrameCRCs_2.setText(formatMsg("frame_crc_value_2"));                                                  //$NON-NLS-1$
      }

      final long paddedFrameCount = mAudioFrameStats.getPaddedFrameCount();
      // A padded frame count of zero selects the argument-free "frame_padding_value" key; any
      // positive count shows the count and the total padding size.
      if(paddedFrameCount > 0) {
        mFramePadding.setText(formatMsg("frame_padding_values",                                                //$NON-NLS-1$
                                        formatLargeNumber(paddedFrameCount),
                                        formatLargeNumber(mAudioFrameStats.getPaddingSize())));
      }
      else {
        mFramePadding.setText(formatMsg("frame_padding_value"));                                               //$NON-NLS-1$
      }

      // The non-audio row shows the total non-audio size together with the number of separate
      // ranges it is spread over.
      if(mAudioFrameStats.hasNonAudioData()) {
        mNonAudio.setText(formatMsg("non_audio_values",                                                        //$NON-NLS-1$
                                    formatLargeNumber(mAudioFrameStats.getNonAudioSize()),
                                    mAudioFrameStats.getNonAudioRanges().size()));
      }
      else {
        mNonAudio.setText(formatMsg("non_audio_value"));                                                       //$NON-NLS-1$
      }
    }
    else {
      // All eleven fields are overwritten, so no values from a previously shown file remain
      // visible when the new data has no statistics.
      final String unavailableMessage = getUnavailableMessage();
      mOffset.setText(unavailableMessage);
      mSize.setText(unavailableMessage);
      mFrames.setText(unavailableMessage);
      mConsistency.setText(unavailableMessage);
      mBitrate.setText(unavailableMessage);
      mTime.setText(unavailableMessage);
      mFrameSizes.setText(unavailableMessage);
      mFrameCRCs_1.setText(unavailableMessage);
      mFrameCRCs_2.setText(unavailableMessage);
      mFramePadding.setText(unavailableMessage);
      mNonAudio.setText(unavailableMessage);
    }
  }

  /**
   * Get MP3 data validity.
   *
   * @return boolean   <code>true</code> if the MP3 meta data is valid
   */
  @Override
  public final boolean isMP3DataValid() {
    // This is false before the first setData call and after any call whose meta data was null or
    // had no frame statistics.
    return mAudioFrameStats != null;
  }
}
