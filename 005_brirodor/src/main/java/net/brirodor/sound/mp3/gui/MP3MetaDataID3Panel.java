/*
 * Puts the three ID3 views (the v1 tag, the v2 header and the v2 footer) into a single tab.
 * Because this class itself extends the tab container, each of them is added as a nested view
 * through addMP3Gui, in that order.
 */
package net.brirodor.sound.mp3.gui;

/**
 * All ID3 tags on the same tab.
 * 
 */
public class MP3MetaDataID3Panel extends MP3MetaDataTabs {

  private static final long serialVersionUID = -5453979475462969674L;

  private final MP3MetaDataID3v1Panel mID3v1Panel;
  private final MP3MetaDataID3v2HeaderPanel mID3v2HeaderPanel;
  private final MP3MetaDataID3v2FooterPanel mID3v2FooterPanel;
  
  public MP3MetaDataID3Panel() {
    mID3v1Panel = new MP3MetaDataID3v1Panel();
    mID3v2HeaderPanel = new MP3MetaDataID3v2HeaderPanel();
    mID3v2FooterPanel = new MP3MetaDataID3v2FooterPanel();
    
    addMP3Gui(mID3v1Panel);
    addMP3Gui(mID3v2HeaderPanel);
    addMP3Gui(mID3v2FooterPanel);
  }
}
