/*
 * Shows the fields of one MPEG audio frame header in eight text rows. The data comes either from a
 * whole file's metadata through setData or from a single header through setFrame. Both routes end
 * in showAudioInfo, which stores the header and formats version, rates, flags, CRC status, sizes
 * and timing, while a null header fills every row with the unavailable message. Only the setData
 * route passes the metadata along, which adds a total duration estimated from the audio data size.
 * isMP3DataValid reports whether the last call stored a header.
 */
package net.brirodor.sound.mp3.gui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTextField;

import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.sound.mp3.MP3AudioBlock;
import net.brirodor.sound.mp3.MP3MetaData;
import net.brirodor.sound.mp3.MPEGAudioFrameHeader;
import net.brirodor.util.EnumHelper;

/**
 * A panel showing the information for a MPEG audio frame contained in an MP3
 * file. Can be used to display mp3 file information, but also to display single
 * frame information.
 */
public class MP3MetaDataMPEGAudioPanel extends MP3MetaDataPanelBase {

    private static final long serialVersionUID = 135054073291479240L;

    /**
     * Header from the most recent showAudioInfo call, replaced on every call and null when none
     * was available.
     */
    private MPEGAudioFrameHeader mAudioInfo;
    private final JTextField mOffset = createTextField();
    private final JTextField mVersion = createTextField();
    private final JTextField mRates = createTextField();
    private final JTextField mEmphasis = createTextField();
    private final JTextField mFlags = createTextField();
    private final JTextField mFrameInfo = createTextField();
    private final JTextField mDataSize = createTextField();
    private final JTextField mDataTime = createTextField();

    /** Create a panel for showing a MPEG audio frame. */
    public MP3MetaDataMPEGAudioPanel() {
        // The label array and the component array list the same eight rows in the same order, so
        // keep them aligned when adding one.
        GridLayoutTool.layoutGridPanel(this, new JLabel[] { 
                createLabel("offset_label"), createLabel("version_label"), createLabel("rates_label"), createLabel("emphasis_label"), createLabel("flags_label"), createLabel("frame_info_label"), createLabel("data_size_label"), createLabel("data_time_label") }, new Component[] { 
                mOffset, mVersion, mRates, mEmphasis, mFlags, mFrameInfo, mDataSize, mDataTime, }, false);
        addEmptyBorder();
    }

    /** Show information about the audio contained in the MP3 file. */
    @Override
    public final void setData(final MP3MetaData data) {
        final MP3AudioBlock audioData = data == null ? null : data.getAudioData();
        // The header is used only when an audio block exists and reports itself valid; otherwise
        // null is passed and every row shows unavailable. The metadata itself is still passed on.
        showAudioInfo(data, audioData != null && audioData.isValid() ? audioData.getHeader() : null);
    }

    /** Show information about a MPEG audio frame. */
    public final void setFrame(final MPEGAudioFrameHeader frame) {
        // No metadata is passed here, so the time row shows only the header's own duration,
        // without a file-wide estimate.
        showAudioInfo(null, frame);
    }

    /** Fill the fields from the frame header; data, if given, allows estimating the total duration. */
    private void showAudioInfo(final MP3MetaData data, final MPEGAudioFrameHeader audioInfo) {
        mAudioInfo = audioInfo;
        if (mAudioInfo != null) {
            mOffset.setText(formatMsg("offset_value", formatOffset(mAudioInfo.getOffsetInFile())));
            mVersion.setText(formatMsg("version_value", EnumHelper.formatGui(mAudioInfo.getVersion()), EnumHelper.formatGui(mAudioInfo.getLayer()), EnumHelper.formatGui(mAudioInfo.getChannelMode())));
            mRates.setText(formatMsg("rates_value", mAudioInfo.getBitRateKbps(), formatLargeNumber(mAudioInfo.getSampleRateHz())));
            mEmphasis.setText(formatMsg("emphasis_value", EnumHelper.formatGui(mAudioInfo.getEmphasis())));
            final StringBuilder sb = new StringBuilder();
            if (mAudioInfo.isCRCProtected()) {
                append(sb, formatMsg("flag_crc"));
            }
            if (mAudioInfo.isPaddingPresent()) {
                append(sb, formatMsg("flag_padded"));
            }
            if (mAudioInfo.isPrivate()) {
                append(sb, formatMsg("flag_private"));
            }
            if (mAudioInfo.isCopyrighted()) {
                append(sb, formatMsg("flag_copyrighted"));
            }
            if (mAudioInfo.isOriginal()) {
                append(sb, formatMsg("flag_original"));
            }
            mFlags.setText(formatMsg("flags_value", sb.toString()));
            final String crc;
            final boolean crcVerified = mAudioInfo.isCRCVerified();
            // The CRC status has four outcomes. If unverified, a protected frame shows unverified
            // and an unprotected one shows unprotected. If verified, isCRCValid decides between
            // valid and invalid.
            if (!crcVerified) {
                if (mAudioInfo.isCRCProtected()) {
                    crc = formatMsg("frame_crc_unverified");
                } else {
                    crc = formatMsg("frame_crc_unprotected");
                }
            } else {
                if (mAudioInfo.isCRCValid()) {
                    crc = formatMsg("frame_crc_valid");
                } else {
                    crc = formatMsg("frame_crc_invalid");
                }
            }
            mFrameInfo.setText(formatMsg("frame_info_value", formatLargeNumber(mAudioInfo.getFrameSize()), crc));
            // Data size and samples per frame go through formatLargeNumber, while the padding byte
            // count is passed to the message unformatted.
            mDataSize.setText(formatMsg("data_size_value", formatLargeNumber(mAudioInfo.getFrameDataSize()), formatLargeNumber(mAudioInfo.getSamplesPerFrame()), mAudioInfo.getPaddingBytes()));
            if (data != null) {
                // With metadata available, the header's duration is shown next to a total
                // estimated by the header from the file's audio data size.
                mDataTime.setText(formatMsg("data_time_estim", mAudioInfo.getDurationMillis(), formatDuration(mAudioInfo.estimateDurationMillis(data.getAudioDataSize()))));
            } else {
                mDataTime.setText(formatMsg("data_time_value", mAudioInfo.getDurationMillis()));
            }
        } else {
            /* no audio frame header */
            final String na = getUnavailableMessage();
            mOffset.setText(na);
            mVersion.setText(na);
            mRates.setText(na);
            mEmphasis.setText(na);
            mFlags.setText(na);
            mFrameInfo.setText(na);
            mDataSize.setText(na);
            mDataTime.setText(na);
        }
    }

    @Override
    public final boolean isMP3DataValid() {
        // True only when the last setData or setFrame call supplied a header.
        return mAudioInfo != null;
    }

}
