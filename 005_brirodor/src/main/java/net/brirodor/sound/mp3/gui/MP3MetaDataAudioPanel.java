/*
 * Combines four metadata sub-panels (MPEG audio, VBR info, Lame tag and stats) into a single tab
 * and passes data and the group character on to each of them. The audio and VBR panels sit side by
 * side in a horizontal box, and that row is stacked above the Lame and stats panels in a vertical
 * box. setData gives the same metadata to every sub-panel and then enables or disables each one
 * separately, using that sub-panel's own validity.
 */
package net.brirodor.sound.mp3.gui;

import java.awt.FlowLayout;

import javax.swing.Box;

import net.brirodor.sound.mp3.MP3MetaData;

public class MP3MetaDataAudioPanel extends MP3MetaDataPanelBase {

  private static final long serialVersionUID = 6955740571487390261L;
  
  private final MP3MetaDataMPEGAudioPanel mAudioPanel;
  private final MP3MetaDataVBRInfoPanel mVBRInfoPanel;
  private final MP3MetaDataLamePanel mLameTagPanel;
  private final MP3MetaDataStatsPanel mStatsPanel;
  
  public MP3MetaDataAudioPanel() {
    super();
    // Left-aligned flow layout keeps the stacked box at its preferred size in the top-left corner.
    setLayout(new FlowLayout(FlowLayout.LEFT));
    
    mAudioPanel = new MP3MetaDataMPEGAudioPanel();
    mVBRInfoPanel = new MP3MetaDataVBRInfoPanel();
    mLameTagPanel = new MP3MetaDataLamePanel();
    mStatsPanel = new MP3MetaDataStatsPanel();
    
    mAudioPanel.addTitleBorder();
    mVBRInfoPanel.addTitleBorder();
    mLameTagPanel.addTitleBorder();
    mStatsPanel.addTitleBorder();
    
    Box box1 = Box.createHorizontalBox();
    box1.add(mAudioPanel);
    box1.add(mVBRInfoPanel);
    
    Box bvert = Box.createVerticalBox();
    bvert.add(box1);
    bvert.add(mLameTagPanel);
    bvert.add(mStatsPanel);
    add(bvert);
  }

  public final void setData(MP3MetaData mp3) {
    mAudioPanel.setData(mp3);
    // Validity is queried only after the sub-panel has received the new data.
    mAudioPanel.setEnabled(mAudioPanel.isMP3DataValid());
    mVBRInfoPanel.setData(mp3);
    mVBRInfoPanel.setEnabled(mVBRInfoPanel.isMP3DataValid());
    mLameTagPanel.setData(mp3);
    mLameTagPanel.setEnabled(mLameTagPanel.isMP3DataValid());
    mStatsPanel.setData(mp3);
    mStatsPanel.setEnabled(mStatsPanel.isMP3DataValid());
  }
  
  /**
   * Validity for the whole tab follows only the MPEG audio sub-panel, so a missing VBR, Lame or
   * stats part does not make it invalid.
   */
  public final boolean isMP3DataValid() {
    return mAudioPanel.isMP3DataValid();
  }
  
  /**
   * Passed to the base and to all four children so every part of the tab uses the same character.
   */
  public final void setGroupChar(char ch) {
    super.setGroupChar(ch);
    mAudioPanel.setGroupChar(ch);
    mVBRInfoPanel.setGroupChar(ch);
    mLameTagPanel.setGroupChar(ch);
    mStatsPanel.setGroupChar(ch);
  }
}
