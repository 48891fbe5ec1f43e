/*
 * Contract that lets a tab container label, place, optionally scroll, fill and validate each
 * metadata view.
 */
package net.brirodor.sound.mp3.gui;

import javax.swing.JComponent;

import net.brirodor.sound.mp3.MP3MetaData;

public interface MP3MetaDataGui {

  public String getTitle();
  public String getToolTip();
  public JComponent getComponent();
  public boolean needsScrollPane();
  public void setData(MP3MetaData mp3);
  public boolean isMP3DataValid();
  public char getGroupChar();
  public void setGroupChar(char ch);
}
