/*
 * Lets the user step through the MPEG audio frames of an MP3 file one at a time, in jumps of 100
 * or 1000, or to the first or last frame. It shows the position, frame number and share of the
 * duration, plus the current frame's header, VBR info and LAME tag. setData resets the walk from
 * parsed metadata, and setDataAccess supplies the byte source that every seek reads from, so both
 * must be called before navigating. Frames are found lazily: seekToFrame scans forward from the
 * last known frame only when asked for one beyond it, and it caches each frame's offset and start
 * time, so going back needs no rescan.
 */
package net.brirodor.sound.mp3.gui;

import java.awt.Component;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.EOFException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.sound.AudioPointer;
import net.brirodor.sound.data.DataAccess;
import net.brirodor.sound.mp3.MP3AudioBlock;
import net.brirodor.sound.mp3.MP3MetaData;
import net.brirodor.sound.mp3.MPEGAudioFrame;
import net.brirodor.sound.mp3.MPEGAudioFrameCRC;
import net.brirodor.sound.mp3.MPEGAudioFrameHeader;
import net.brirodor.sound.mp3.MPEGAudioFrameStatistics;
import net.brirodor.sound.mp3.MPEGVBRInfo;
import net.brirodor.util.Binary;
import net.brirodor.util.Logger;

public class FrameWalkPanel extends MP3MetaDataPanelBase {
   private static final Logger                  logger            = Logger.getLogger(FrameWalkPanel.class);

   private static final long                    serialVersionUID  = -9020171444905038269L;
   /**
    * Three zero digits appended to a formatted duration when there is no fractional millisecond
    * part to show.
    */
   private static final String                  millisPadding     = "000";

   private final JTextField                     mDuration;
   private final JTextField                     mAudioPos;
   private final JTextField                     mFrameNum;
   private final JTextField                     mPercentage;

   private final StartAction                    mStartAction;
   private final FastBackAction                 mFastBackAction;
   private final BackAction                     mBackAction;
   private final PrevAction                     mPrevAction;
   private final NextAction                     mNextAction;
   private final ForeAction                     mForeAction;
   private final FastForeAction                 mFastForeAction;
   private final EndAction                      mEndAction;

   private final MP3MetaDataMPEGAudioPanel      mAudioPanel;
   private final MP3MetaDataVBRInfoPanel        mVBRInfoPanel;
   private final MP3MetaDataLamePanel           mLameTagPanel;

   private MPEGAudioFrameHeader                 mFirstFrame;
   /**
    * Byte offset at or past which scanning stops; 0 when there is no audio.
    */
   private long                                 mnEndOfAudio;
   private DataAccess                           mDataAccess;
   /**
    * Calculated LAME music CRC from the metadata, handed to the LAME panel with every frame shown.
    */
   private int                                  mnLameMusicCRC;
   /**
    * One CRC helper shared by every header read in this panel.
    */
   private final MPEGAudioFrameCRC              mCRC              = new MPEGAudioFrameCRC(true);

   /**
    * Entry i holds the file offset and start time of frame i+1. It is seeded with the first frame
    * in setData and only appended to while scanning, so it is never empty while audio is present.
    */
   private final List<AudioPointer>             mFoundFrames      = new LinkedList<AudioPointer>();
   /**
    * Zero-based index into mFoundFrames of the frame on display.
    */
   private int                                  mnCurFrame;
   /**
    * Header object reused for the frame on display and overwritten by each seek.
    */
   private final MPEGAudioFrameHeader           mCurFrame         = new MPEGAudioFrameHeader();
   /**
    * Set once a scan meets an invalid frame, the end of the audio range or a truncated frame; from
    * then on mFoundFrames holds every frame the scan will find.
    */
   private boolean                              mbEndReached;
   /**
    * Duration from frame statistics, or worked out when the end is first reached; 0.0 means not
    * known yet.
    */
   private double                               mnKnownDurationMillis;
   /**
    * Fallback duration from VBR info or from the first frame's size, used while the known duration
    * is 0.0.
    */
   private double                               mnEstimatedDurationMillis;

   public FrameWalkPanel() {
      setLayout(new FlowLayout(FlowLayout.LEFT));

      mStartAction = new StartAction();
      mFastBackAction = new FastBackAction();
      mBackAction = new BackAction();
      mPrevAction = new PrevAction();
      mNextAction = new NextAction();
      mForeAction = new ForeAction();
      mFastForeAction = new FastForeAction();
      mEndAction = new EndAction();

      JButton startBtn = new JButton(mStartAction);
      JButton fastBackBtn = new JButton(mFastBackAction);
      JButton backBtn = new JButton(mBackAction);
      JButton prevBtn = new JButton(mPrevAction);
      JButton nextBtn = new JButton(mNextAction);
      JButton foreBtn = new JButton(mForeAction);
      JButton fastForeBtn = new JButton(mFastForeAction);
      JButton endBtn = new JButton(mEndAction);

      mDuration = createTextField();
      mAudioPos = createTextField();
      mFrameNum = createTextField();
      mPercentage = createTextField();

      JLabel[] labels = { createLabel("duration"), createLabel("audio_pos"), createLabel("frame_num"),
            createLabel("percentage") };
      Component[] comps = { mDuration, mAudioPos, mFrameNum, mPercentage };
      JPanel scanInfoPanel = GridLayoutTool.createGridPanel(labels, comps, false);

      TitledBorder border = new TitledBorder(formatMsg("scan_info"));
      border.setTitleFont(getFont());
      scanInfoPanel.setBorder(border);

      mAudioPanel = new MP3MetaDataMPEGAudioPanel();
      mVBRInfoPanel = new MP3MetaDataVBRInfoPanel();
      mLameTagPanel = new MP3MetaDataLamePanel();
      mAudioPanel.addTitleBorder();
      mVBRInfoPanel.addTitleBorder();
      mLameTagPanel.addTitleBorder();

      Box buttonBox = Box.createHorizontalBox();
      buttonBox.add(startBtn);
      buttonBox.add(fastBackBtn);
      buttonBox.add(backBtn);
      buttonBox.add(prevBtn);
      buttonBox.add(Box.createHorizontalStrut(5));
      buttonBox.add(Box.createHorizontalGlue());
      buttonBox.add(Box.createHorizontalStrut(5));
      buttonBox.add(nextBtn);
      buttonBox.add(foreBtn);
      buttonBox.add(fastForeBtn);
      buttonBox.add(endBtn);

      Box rightBox = Box.createHorizontalBox();
      rightBox.add(mAudioPanel);
      rightBox.add(mVBRInfoPanel);

      Box leftBox = Box.createVerticalBox();
      leftBox.add(buttonBox);
      leftBox.add(scanInfoPanel);
      leftBox.add(rightBox);
      leftBox.add(mLameTagPanel);

      add(leftBox);

      // Each scan-info text field gets the same bindings in its when-focused input map, so the
      // walk can be driven from the keyboard. Home, Ctrl+Page Up, Page Up, Left, Right, Page Down,
      // Ctrl+Page Down and End map, in that order, to start, back 1000, back 100, previous, next,
      // forward 100, forward 1000 and end.
      for (int i = 0; i < comps.length; i++) {
         JTextField comp = (JTextField) comps[i];

         ActionMap am = comp.getActionMap();
         am.put(StartAction.NAME, mStartAction);
         am.put(FastBackAction.NAME, mFastBackAction);
         am.put(BackAction.NAME, mBackAction);
         am.put(PrevAction.NAME, mPrevAction);
         am.put(NextAction.NAME, mNextAction);
         am.put(ForeAction.NAME, mForeAction);
         am.put(FastForeAction.NAME, mFastForeAction);
         am.put(EndAction.NAME, mEndAction);

         InputMap im = comp.getInputMap();
         final int mod = Event.CTRL_MASK;
         im.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), StartAction.NAME);
         im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, mod), FastBackAction.NAME);
         im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), BackAction.NAME);
         im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), PrevAction.NAME);
         im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), NextAction.NAME);
         im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), ForeAction.NAME);
         im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, mod), FastForeAction.NAME);
         im.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), EndAction.NAME);
      }
   }

   @Override
   public final void setData(MP3MetaData mp3Data) {
      // A null argument clears the panel: audio data and first frame become null, the CRC becomes
      // 0, and the else branch below shows the unavailable message.
      MP3AudioBlock audioData = mp3Data == null ? null : mp3Data.getAudioData();
      mnLameMusicCRC = mp3Data == null ? 0 : mp3Data.getLameMusicCRC16Calculated();
      mFirstFrame = audioData == null ? null : audioData.getHeader();
      // Walk state goes back to the first frame, and the cache of found frames is emptied before
      // it is seeded again below.
      mnCurFrame = 0;
      if (mFirstFrame != null) {
         mCurFrame.assign(mFirstFrame);
      }
      mbEndReached = false;
      mFoundFrames.clear();

      // At the first frame there is nothing behind, so the backward actions start disabled.
      mStartAction.setEnabled(false);
      mFastBackAction.setEnabled(false);
      mBackAction.setEnabled(false);
      mPrevAction.setEnabled(false);

      if (mFirstFrame != null) {
         mAudioPos.setText(formatMsg("timing_val", formatDuration(0) + millisPadding, formatLargeNumber(0)));
         mFrameNum.setText(formatLargeNumber(1));
         mPercentage.setText(formatMsg("percent_val", 0.0));
         mNextAction.setEnabled(true);
         mForeAction.setEnabled(true);
         mFastForeAction.setEnabled(true);
         mEndAction.setEnabled(true);

         // Seeds the cache with the first frame at time 0; seekToFrame reads the last entry and so
         // needs at least one.
         mFoundFrames.add(new AudioPointer(mFirstFrame.getOffsetInFile(), 0));

         // With frame statistics, the end offset and duration are exact. Otherwise the end comes
         // from the audio block's range, and the duration is only estimated, from VBR info when
         // present or else from the first frame and the block's total size.
         MPEGAudioFrameStatistics stats = mp3Data.getAudioFrameStats();
         if (stats != null) {
            mnEndOfAudio = stats.getDataRangeEnd();
            mnKnownDurationMillis = stats.getAudioDurationMillis();
            mnEstimatedDurationMillis = mnKnownDurationMillis;
         } else {
            // audioData is non-null here, since mFirstFrame was taken from it.
            mnEndOfAudio = audioData.getRange().getEndOffset();
            mnKnownDurationMillis = 0.0;
            MPEGVBRInfo vbr = mp3Data.getVBRInfo();
            mnEstimatedDurationMillis = vbr != null ? vbr.getApparentAudioDurationMillis() : mFirstFrame.estimateDurationMillis(audioData.getTotalSizeInFile());
         }

         // The cast drops the fractional part, e.g. 123456.7 ms is shown as 123456.
         final long durationMillis = (long) mnEstimatedDurationMillis;
         mDuration.setText(formatMsg("timing_val", formatDuration(durationMillis) + millisPadding, formatLargeNumber(durationMillis)));
      } else {
         mDuration.setText(getUnavailableMessage());
         mAudioPos.setText(getUnavailableMessage());
         mFrameNum.setText(getUnavailableMessage());
         mPercentage.setText(getUnavailableMessage());
         mNextAction.setEnabled(false);
         mForeAction.setEnabled(false);
         mFastForeAction.setEnabled(false);
         mEndAction.setEnabled(false);
         mnEndOfAudio = 0;
      }

      // The sub-panels are refreshed in every case, also for null data, and each is enabled only
      // when it reports valid data.
      mAudioPanel.setFrame(mFirstFrame);
      mAudioPanel.setEnabled(mAudioPanel.isMP3DataValid());
      mVBRInfoPanel.setData(mp3Data);
      mVBRInfoPanel.setEnabled(mVBRInfoPanel.isMP3DataValid());
      mLameTagPanel.setData(mp3Data);
      mLameTagPanel.setEnabled(mLameTagPanel.isMP3DataValid());
   }

   public final void setDataAccess(DataAccess da) {
      mDataAccess = da;
   }

   @Override
   public final boolean isMP3DataValid() {
      return mFirstFrame != null;
   }

   @Override
   public final void setGroupChar(char group) {
      super.setGroupChar(group);

      // Passes the grouping character on to the three nested panels, so numbers in them are
      // grouped like this panel's.
      mAudioPanel.setGroupChar(group);
      mVBRInfoPanel.setGroupChar(group);
      mLameTagPanel.setGroupChar(group);
   }

   /**
    * Moves to the frame with the given zero-based index, scanning forward first if the cache is
    * too short; Integer.MAX_VALUE means scan to the end. An index past the last frame found shows
    * that last frame. It then re-reads the chosen header and frame bytes, updates the fields and
    * sub-panels, and enables or disables the actions.
    */
   private void seekToFrame(int index) {

      if (logger.isInfoEnabled()) {
         if (index == Integer.MAX_VALUE) {
            logger.info("going to last frame");
         } else {
            logger.info("going to frame " + (index + 1));
         }
      }

      try {
         // scan ahead if necessary
         if (index >= mFoundFrames.size()) {
            // Scanning resumes from the last cached frame; its header is re-read so the next frame
            // can be looked for at its end and read with it as the previous frame.
            AudioPointer lastFound = mFoundFrames.get(mFoundFrames.size() - 1);

            MPEGAudioFrameHeader prevFrame = new MPEGAudioFrameHeader();
            prevFrame.readFrom(mDataAccess, lastFound.getOffset(), 0, mCRC, null);

            MPEGAudioFrameHeader frame = new MPEGAudioFrameHeader();
            do {
               if (logger.isDebugEnabled()) {
                  logger.debug("- reading frame " + (mFoundFrames.size() + 1));
               }
               try {
                  // The next header is looked for from the previous frame's end; the returned
                  // count is logged as skipped bytes.
                  final long skippedBytes = frame.readFrom(mDataAccess, prevFrame.getFrameEnd(), -1, mCRC, prevFrame);
                  // An invalid header ends the scan and marks the end as reached; that frame is
                  // not cached.
                  if (!frame.isValid()) {
                     mbEndReached = true;
                     logger.debug("  reached invalid frame");
                     break; // end of loop
                  }
                  if (skippedBytes > 0 && logger.isInfoEnabled()) {
                     logger.info("  skipped " + skippedBytes + " bytes");
                  }

                  // add step to list
                  lastFound = new AudioPointer(frame.getOffsetInFile(), lastFound.getExactMillis() + frame.getDurationMillis());
                  mFoundFrames.add(lastFound);
                  prevFrame.assign(frame);

                  // A frame ending at or beyond mnEndOfAudio is kept, but it is the last one
                  // scanned.
                  if (prevFrame.getFrameEnd() >= mnEndOfAudio) {
                     mbEndReached = true;
                     logger.debug("  reached end of audio");
                     break; // end of loop
                  }
               } catch (EOFException eof) {
                  mbEndReached = true;
                  logger.debug("  reached truncated frame");
                  break; // end of loop
               }

            } while (index >= mFoundFrames.size());
         }

         // do we have a frame with the given index?
         if (index < mFoundFrames.size()) {
            // Otherwise the index is clamped, e.g. asking for index 500 after the scan stopped at
            // 320 frames leaves mnCurFrame at 319.
            mnCurFrame = index;
         } else {
            // seek ended up showing last frame
            mnCurFrame = mFoundFrames.size() - 1;
         }

         AudioPointer found = mFoundFrames.get(mnCurFrame);
         // The header is read again from the cached offset, so mCurFrame describes the frame shown
         // whichever path led here.
         mCurFrame.readFrom(mDataAccess, found.getOffset(), 0, mCRC, null);
         final long offset = mCurFrame.getOffsetInFile();

         // The whole frame is read so that the audio block built from it can expose a VBR info or
         // LAME tag stored in the frame.
         byte[] frameData = new byte[mCurFrame.getFrameSize()];
         mDataAccess.seek(offset);
         try {
            // A truncated frame is still used with whatever was read, and it marks the end as
            // reached.
            mDataAccess.readFully(frameData);
         } catch (EOFException eof) {
            // end of stream
            mbEndReached = true;
            logger.warn("frame " + (mnCurFrame + 1) + " is truncated");
         }

         MP3AudioBlock audioFrame = new MP3AudioBlock(new MPEGAudioFrame(mCurFrame, new Binary(frameData)), mnEndOfAudio);

         // show what we found

         final long millis = found.getMillis();
         final double exactMillis = found.getExactMillis();
         // Without statistics, the duration becomes known once the end is seen: the start time of
         // the frame shown plus its own duration. It is set only once, since afterwards it is no
         // longer 0.0.
         if (mbEndReached && mnKnownDurationMillis == 0.0) {
            mnKnownDurationMillis = exactMillis + mCurFrame.getDurationMillis();
         }

         // Builds three digits of the fractional millisecond part from the exact start time, cut
         // or zero-padded. E.g. 1234.5 gives "1234.5" with dotPos 4, start 5 and end 6, so ms is
         // "5" + "00" = "500"; 26.122448 gives "122".
         String exactMillisStr = Double.toString(exactMillis);
         int strLen = exactMillisStr.length();
         int dotPos = exactMillisStr.indexOf('.');
         int start = dotPos + 1;
         int end = Math.min(strLen, start + 3);
         String ms = dotPos < 0 || start >= strLen ? millisPadding : exactMillisStr.substring(start, end) + millisPadding.substring(end - start);
         mAudioPos.setText(formatMsg("timing_val", formatDuration(millis) + ms, formatLargeNumber(millis)));
         mFrameNum.setText(formatLargeNumber(mnCurFrame + 1));

         // show percentage
         double durMillis = mnKnownDurationMillis != 0.0 ? mnKnownDurationMillis : mnEstimatedDurationMillis;
         if (durMillis > 0) {
            double percentage = exactMillis / durMillis * 100.0;
            final long durMillisLong = (long) durMillis;
            mDuration.setText(formatMsg("timing_val", formatDuration(durMillisLong) + millisPadding, formatLargeNumber(durMillisLong)));
            mPercentage.setText(formatMsg("percent_val", percentage));
         } else {
            mDuration.setText(getUnavailableMessage());
            mPercentage.setText(getUnavailableMessage());
         }

         mAudioPanel.setFrame(mCurFrame);
         // The frame's offset is passed along with any VBR info and LAME tag parsed from this
         // frame's bytes.
         mVBRInfoPanel.setVBRInfo(offset, audioFrame.getVBRInfo());
         mLameTagPanel.setLameTag(offset, audioFrame.getLameTag(), mnLameMusicCRC);

         mVBRInfoPanel.setEnabled(mVBRInfoPanel.isMP3DataValid());
         mLameTagPanel.setEnabled(mLameTagPanel.isMP3DataValid());

         // enable or disable commands
         final boolean canGoBack = mnCurFrame > 0;
         final boolean canGoForward = !mbEndReached || mnCurFrame < mFoundFrames.size() - 1;
         mStartAction.setEnabled(canGoBack);
         mFastBackAction.setEnabled(canGoBack);
         mBackAction.setEnabled(canGoBack);
         mPrevAction.setEnabled(canGoBack);
         mNextAction.setEnabled(canGoForward);
         mForeAction.setEnabled(canGoForward);
         mFastForeAction.setEnabled(canGoForward);
         mEndAction.setEnabled(canGoForward);

         // Relayout, since the sub-panels' contents may have changed size.
         revalidate();
      } catch (IOException ioex) {
         // I/O errors are logged and not rethrown; the count in the message is the number of
         // frames cached so far.
         logger.warn("could not scan to frame " + mFoundFrames.size(), ioex);
      }
   }

   private final class PrevAction extends AbstractAction {
      /**
       * This class's own key for the action and input maps and for the action command;
       * Action.NAME, set in the constructor, holds the button text instead.
       */
      public static final String NAME              = "Prev";

      private static final long  serialVersionUID  = 230235243339288636L;

      public PrevAction() {
         putValue(Action.NAME, "<");
         putValue(ACTION_COMMAND_KEY, NAME);
      }

      @Override
      public final void actionPerformed(ActionEvent event) {
         // Does nothing at the first frame.
         if (mnCurFrame > 0) {
            seekToFrame(mnCurFrame - 1);
         }
      }
   }

   private final class StartAction extends AbstractAction {
      public static final String NAME              = "Start";

      private static final long  serialVersionUID  = 7670109342122820345L;

      public StartAction() {
         putValue(Action.NAME, "|<");
         putValue(ACTION_COMMAND_KEY, NAME);
      }

      @Override
      public final void actionPerformed(ActionEvent event) {
         seekToFrame(0);
      }
   }

   private final class BackAction extends AbstractAction {
      public static final String NAME              = "Back";

      private static final long  serialVersionUID  = 6906733050033820759L;

      public BackAction() {
         putValue(Action.NAME, "<<");
         putValue(ACTION_COMMAND_KEY, NAME);
      }

      @Override
      public final void actionPerformed(ActionEvent event) {
         // Goes back 100 frames but not below the first, e.g. from index 42 it goes to 0.
         seekToFrame(Math.max(0, mnCurFrame - 100));
      }
   }

   private final class FastBackAction extends AbstractAction {
      public static final String NAME              = "FastBack";

      private static final long  serialVersionUID  = 4045439733830906812L;

      public FastBackAction() {
         putValue(Action.NAME, "<<<");
         putValue(ACTION_COMMAND_KEY, NAME);
      }

      @Override
      public final void actionPerformed(ActionEvent event) {
         // Same as BackAction with a step of 1000.
         seekToFrame(Math.max(0, mnCurFrame - 1000));
      }
   }

   private final class EndAction extends AbstractAction {
      public static final String NAME              = "End";

      private static final long  serialVersionUID  = 3392832540298560149L;

      public EndAction() {
         putValue(Action.NAME, ">|");
         putValue(ACTION_COMMAND_KEY, NAME);
      }

      @Override
      public final void actionPerformed(ActionEvent event) {
         // Once the end is known, the last cached frame is shown directly; until then,
         // Integer.MAX_VALUE makes seekToFrame scan all remaining frames.
         seekToFrame(mbEndReached ? mFoundFrames.size() - 1 : Integer.MAX_VALUE);
      }
   }

   private final class NextAction extends AbstractAction {
      public static final String NAME              = "Next";

      private static final long  serialVersionUID  = 3916720691029669700L;

      public NextAction() {
         putValue(Action.NAME, ">");
         putValue(ACTION_COMMAND_KEY, NAME);
      }

      @Override
      public final void actionPerformed(ActionEvent event) {
         int index = mnCurFrame + 1;
         // Steps forward unless the end is known and this is already the last cached frame.
         if (!mbEndReached || index < mFoundFrames.size()) {
            seekToFrame(index);
         }
      }
   }

   private final class ForeAction extends AbstractAction {
      public static final String NAME              = "Fore";

      private static final long  serialVersionUID  = -18536611994052712L;

      public ForeAction() {
         putValue(Action.NAME, ">>");
         putValue(ACTION_COMMAND_KEY, NAME);
      }

      @Override
      public final void actionPerformed(ActionEvent event) {
         // The index may lie past the last frame; seekToFrame then scans as far as it can and
         // shows the last frame it found.
         seekToFrame(mnCurFrame + 100);
      }
   }

   private final class FastForeAction extends AbstractAction {
      public static final String NAME              = "FastFore";

      private static final long  serialVersionUID  = -6250307444911832904L;

      public FastForeAction() {
         putValue(Action.NAME, ">>>");
         putValue(ACTION_COMMAND_KEY, NAME);
      }

      @Override
      public final void actionPerformed(ActionEvent event) {
         // Same as ForeAction with a step of 1000.
         seekToFrame(mnCurFrame + 1000);
      }
   }

}
