package net.brirodor.sound.mp3.gui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTextField;

import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.sound.mp3.MP3MetaData;
import net.brirodor.sound.mp3.MPEGVBRInfo;
import net.brirodor.sound.mp3.MPEGVBRInfoVBRI;

/**
 * Panel to display VBR Info meta data.
 */
public class MP3MetaDataVBRInfoPanel extends MP3MetaDataPanelBase {
  //
  // *****************************************************************************
  // Constants
  // *****************************************************************************
  //

  private static final long serialVersionUID = -8169300246921763010L;

  //
  // *****************************************************************************
  // Instance data
  // *****************************************************************************
  //

  /** VBR Info (may be <code>null</code>) */
  private MPEGVBRInfo    mVBRInfo;

  /** Field: Position of VBR Info in file */
  private final JTextField mOffset        = createTextField();
  /** Field: Version */
  private final JTextField mVersion       = createTextField();
  /** Field: Quality value */
  private final JTextField mQuality       = createTextField();
  /** Field: Number of frames */
  private final JTextField mFrames        = createTextField();
  /** Field: Size of audio data in file */
  private final JTextField mSize          = createTextField();
  /** Field: duration */
  private final JTextField mTime          = createTextField();
  /** Field: Delay value */
  private final JTextField mDelay         = createTextField();
  /** Field: Seek table info */
  private final JTextField mSeekTableInfo = createTextField();

  /** Text shown for unspecified values */
  private final String    mUnspecified;

  //
  // *****************************************************************************
  // Constructors
  // *****************************************************************************
  //

  // === Public ==============================================================

  /**
   * Create VBR Info panel.
   */
  public MP3MetaDataVBRInfoPanel() {
    GridLayoutTool.layoutGridPanel(this,
        new JLabel[] {
        createLabel("offset_label"),      //$NON-NLS-1$
        createLabel("version_label"),     //$NON-NLS-1$
        createLabel("quality_label"),     //$NON-NLS-1$
        createLabel("frames_label"),      //$NON-NLS-1$
        createLabel("size_label"),        //$NON-NLS-1$
        createLabel("time_label"),        //$NON-NLS-1$
        createLabel("delay_label"),       //$NON-NLS-1$
        createLabel("seek_table_label")}, //$NON-NLS-1$
       new Component[] {
        mOffset,
        mVersion,
        mQuality,
        mFrames,
        mSize,
        mTime,
        mDelay,
        mSeekTableInfo
      }, false);

    addEmptyBorder();

    // The text is read once in the constructor and reused for every value the VBR info leaves
    // unspecified.
    mUnspecified = getFactory().getResourceString("unspecified", null);
  }

  /**
   * Set MP3 data.
   *
   * @param pMetaData   meta data
   */
  @Override
  public final void setData(final MP3MetaData pMetaData) {
    final MPEGVBRInfo vbrInfo = pMetaData != null ? pMetaData.getVBRInfo() : null;
    // The file offset is only read when VBR info exists; with none, 0 is passed and is never used,
    // because setVBRInfo fills every field with the unavailable message.
    setVBRInfo(vbrInfo == null ? 0 : pMetaData.getAudioData().getHeader().getOffsetInFile(), vbrInfo);
  }

  /**
   * Set VBR info.
   *
   * @param pVbriStartPos   file offset of the frame holding the VBR info
   * @param pVBRInfo        VBR info (may be <code>null</code>)
   */
  public final void setVBRInfo(final long pVbriStartPos, final MPEGVBRInfo pVBRInfo) {
    mVBRInfo = pVBRInfo;

    if(mVBRInfo != null) {
      // The shown offset is frame start plus offset within the frame, e.g. 4,096 + 36 = 4,132.
      mOffset.setText(formatMsg("offset_value", formatOffset(pVbriStartPos + mVBRInfo.getOffsetInFrame()))); //$NON-NLS-1$

      final int    quality          = mVBRInfo.getQuality();
      final int    approxFrameCount = mVBRInfo.getApparentFrameCount();
      final long   approxAudioSize  = mVBRInfo.getApparentAudioByteCount();
      final long   approxAudioTime  = mVBRInfo.getApparentAudioDurationMillis();
      final int    seekTableSize    = mVBRInfo.getSeekTableSize();
      // Negative values here mean the count was not given, and they show the unspecified text.
      mQuality.setText(formatMsg("quality_value", quality >= 0 ? Integer.toString(quality) : mUnspecified)); //$NON-NLS-1$
      mFrames.setText(formatMsg("frames_value", approxFrameCount >= 0 ? formatLargeNumber(approxFrameCount) : mUnspecified)); //$NON-NLS-1$
      mSize.setText(formatMsg("size_value", approxAudioSize >= 0 ? formatLargeNumber(approxAudioSize) : mUnspecified)); //$NON-NLS-1$
      mTime.setText(formatMsg("time_value", approxAudioTime >= 0 ? formatDuration(approxAudioTime) : mUnspecified)); //$NON-NLS-1$
      // Only the VBRI variant has a version number and a delay; for other types the version line
      // shows just the type name and the delay is unavailable.
      if(mVBRInfo instanceof MPEGVBRInfoVBRI) {
        final MPEGVBRInfoVBRI vbriInfo = (MPEGVBRInfoVBRI)mVBRInfo;
        mVersion.setText(mVBRInfo.getType() + " v." + vbriInfo.getVersion()); //$NON-NLS-1$
        mDelay.setText(formatMsg("delay_value", formatLargeNumber(vbriInfo.getDelay()))); //$NON-NLS-1$
      }
      else {
        mVersion.setText(mVBRInfo.getType());
        mDelay.setText(getUnavailableMessage());
      }
      // Unlike the fields above, a seek table size of 0 also counts as unspecified.
      mSeekTableInfo.setText(formatMsg("seek_table_value", seekTableSize > 0 ? formatLargeNumber(seekTableSize) : mUnspecified)); //$NON-NLS-1$
    }
    else {
      final String unavailableMessage = getUnavailableMessage();
      mOffset.setText(unavailableMessage);
      mVersion.setText(unavailableMessage);
      mQuality.setText(unavailableMessage);
      mFrames.setText(unavailableMessage);
      mSize.setText(unavailableMessage);
      mTime.setText(unavailableMessage);
      mDelay.setText(unavailableMessage);
      mSeekTableInfo.setText(unavailableMessage);
    }

  }

  /**
   * Get MP3 data validity.
   *
   * @return boolean   <code>true</code> if the MP3 meta data is valid
   */
  @Override
  public final boolean isMP3DataValid() {
    // Valid means only that VBR info was set by the last call.
    return mVBRInfo != null;
  }
}
