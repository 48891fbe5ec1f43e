/*
 * Displays the LAME encoder tag of an mp3 file as seven text rows, which the constructor lays out
 * with GridLayoutTool. setData takes the tag, the audio header's file offset and a separately
 * calculated music CRC from the metadata, then hands them to setLameTag, which can also be called
 * directly. setLameTag stores the tag and fills every row. A simple tag fills only the offset and
 * version rows, and a missing tag puts the unavailable message in all rows. The stored tag is what
 * isMP3DataValid reports on.
 */
package net.brirodor.sound.mp3.gui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTextField;

import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.sound.mp3.LameReplayGain;
import net.brirodor.sound.mp3.LameTag;
import net.brirodor.sound.mp3.MP3MetaData;

/**
 * A panel showing the information for a LAME tag in the metadata of an mp3 file.
 */
public class MP3MetaDataLamePanel extends MP3MetaDataPanelBase {

    private static final long serialVersionUID = 2295706175045265211L;

    /**
     * Set on every setLameTag call, including to null, so isMP3DataValid reflects only the latest
     * data shown.
     */
    private LameTag mLameTag;
    private final JTextField mOffset = createTextField();
    private final JTextField mVersion = createTextField();
    private final JTextField mMethod = createTextField();
    private final JTextField mDelays = createTextField();
    private final JTextField mGain = createTextField();
    private final JTextField mReplayGain = createTextField();
    private final JTextField mCRCInfo = createTextField();
    
    /** Create a panel for showing metadata of an mp3 file. */
    public MP3MetaDataLamePanel() {
        // The label array and the component array list the rows in the same order, offset through
        // CRC, so keep them aligned when adding a row.
        GridLayoutTool.layoutGridPanel(this, new JLabel[] { 
                createLabel("offset_label"), createLabel("version_label"), createLabel("method_label"), createLabel("delays_label"), createLabel("amp_label"), createLabel("rpg_label"), createLabel("crc_label") }, new Component[] { 
                mOffset, mVersion, mMethod, mDelays, mGain, mReplayGain, mCRCInfo }, false);
        addEmptyBorder();
    }

    /** Show the information about the LAME tag. */
    @Override
    public final void setData(final MP3MetaData data) {
        // The audio header offset is looked up only when a tag exists, so data without a LAME tag
        // never reaches getAudioData. With null data the CRC argument is 0, which setLameTag reads
        // as "not calculated".
        final LameTag lameTag = data == null ? null : data.getLameTag();
        setLameTag(lameTag == null ? 0L : data.getAudioData().getHeader().getOffsetInFile(), lameTag, data == null ? 0 : data.getLameMusicCRC16Calculated());
    }

    /** Display a custom LAME tag. */
    public final void setLameTag(final long audioOffset, final LameTag lameTag, final int lameMusicCRC16Calculated) {
        mLameTag = lameTag;
        if (mLameTag != null) {
            /* generic information */
            mOffset.setText(formatMsg("offset_value", formatOffset(audioOffset + mLameTag.getOffsetInFrame())));
            final String code = mLameTag.getEncoder();
            // The encoder string is split after its fourth character into name and version, so
            // "ABCD1.2" gives "ABCD" and "1.2". The code must therefore be at least four
            // characters long, or substring throws.
            final String encoder = code.substring(0, 4);
            final String version = code.substring(4);
            // For a simple tag only the offset and version rows are filled, and the other five
            // rows get the unavailable message.
            if (mLameTag.isSimple()) {
                mVersion.setText(formatMsg("version_simple", encoder, version));
                final String na = getUnavailableMessage();
                mMethod.setText(na);
                mDelays.setText(na);
                mGain.setText(na);
                mReplayGain.setText(na);
                mCRCInfo.setText(na);
            } else {
                mVersion.setText(formatMsg("version_value", encoder, version, mLameTag.getRevision()));

                /* start computing details */
                final String prefix;
                // The prefix shows how to read the bitrate: exact for CBR, approximate for ABR, a
                // lower bound for VBR, and nothing otherwise. The checks run in this order, so CBR
                // takes precedence if several flags are set.
                if (mLameTag.isCBR()) {
                    prefix = "@ ";
                } else if (mLameTag.isABR()) {
                    prefix = "@ ~";
                } else if (mLameTag.isVBR()) {
                    prefix = "@ >=";
                } else {
                    prefix = "";
                }
                // Underscores in the VBR method's enum name become spaces, so a constant named A_B
                // shows as "A B".
                mMethod.setText(formatMsg("method_value", mLameTag.getVBRMethod().name().replaceAll("_", " "), prefix, mLameTag.getAverageOrMinimumBitrateKbps(), formatLargeNumber(mLameTag.getLowPassFrequencyHz())));

                /* display delay */
                final boolean isLast = mLameTag.isFollowedByNoGapTrack();
                // The gap position combines two flags. Continued and followed gives intermediate;
                // continued and not followed gives last; not continued and followed gives first;
                // neither gives single.
                final String gapCode;
                if (mLameTag.isContinueOfNoGapTrack()) {
                    gapCode = isLast ? "intermediate" : "last";
                } else {
                    gapCode = isLast ? "first" : "single";
                }
                // The gap text is looked up under the resource key "gap_" plus the code, for
                // example gap_first.
                mDelays.setText(formatMsg("delays_value", formatLargeNumber(mLameTag.getEncoderDelaySamplesAtStart()), formatLargeNumber(mLameTag.getEncoderDelaySamplesAtEnd()), getFactory().getResourceString("gap_" + gapCode, null)));

                /* display mp3gain information */
                mGain.setText(formatMsg("amp_value", mLameTag.getMP3GainAmplificationFactor()));

                if (mLameTag.hasReplayGainInformation()) {
                    final LameReplayGain replayGain = mLameTag.getReplayGain();
                    final StringBuilder sb = new StringBuilder();
                    float peak = replayGain.getPeakSignalAmplitude();
                    float track = replayGain.getRadioGainAdjustment();
                    float album = replayGain.getAudiophileGainAdjustment();
                    // Zero-valued peak, track or album figures are left out. If all three are
                    // zero, rpg_value receives an empty string.
                    if (peak != 0.0f) {
                        append(sb, formatMsg("rpg_peak", peak));
                    }
                    if (track != 0.0f) {
                        append(sb, formatMsg("rpg_track", track));
                    }
                    if (album != 0.0f) {
                        append(sb, formatMsg("rpg_album", album));
                    }                   
                    mReplayGain.setText(formatMsg("rpg_value", sb.toString()));
                } else {
                    mReplayGain.setText(getUnavailableMessage());
                }

                /* compare data CRC */
                final int tagMusicCRC16 = mLameTag.getMusicCRC16();
                final int tagTagCRC16 = mLameTag.getLameTagCRC16();
                final int tagTagCRC16Calculated = mLameTag.getLameTagCRC16Calculated();
                final int musicCRC16Calculated = lameMusicCRC16Calculated;
                // A calculated music CRC of 0 means no calculation was made, so the music CRC is
                // reported as unavailable rather than compared.
                final boolean isMusicCRC16Verified = musicCRC16Calculated != 0;
                final boolean isTagCRC16Valid = tagTagCRC16 == tagTagCRC16Calculated;
                final boolean isMusicCRC16Valid = isMusicCRC16Verified ? tagMusicCRC16 == musicCRC16Calculated : false;
                // The tag CRC is always compared and shown as valid or invalid. The music CRC has
                // three states: a calculated value of 0 gives crc_unavailable, a nonzero value
                // equal to the stored one gives crc_valid, and any other nonzero value gives
                // crc_invalid.
                mCRCInfo.setText(formatMsg("crc_info", formatMsg(isTagCRC16Valid ? "crc_valid" : "crc_invalid"), formatMsg(isMusicCRC16Valid ? "crc_valid" : isMusicCRC16Verified ? "crc_invalid" : "crc_unavailable")));

            }
        } else {
            /* no LAME tag */
            final String na = getUnavailableMessage();
            mOffset.setText(na);
            mVersion.setText(na);
            mMethod.setText(na);
            mDelays.setText(na);
            mGain.setText(na);
            mReplayGain.setText(na);
            mCRCInfo.setText(na);
        }
    }

    @Override
    public final boolean isMP3DataValid() {
        // True only when the latest setLameTag call received a non-null tag.
        return mLameTag != null;
    }

}
