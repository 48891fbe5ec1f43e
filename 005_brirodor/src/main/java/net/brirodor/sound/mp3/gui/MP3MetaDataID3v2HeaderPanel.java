package net.brirodor.sound.mp3.gui;

/** 
 * Tab that displays the ID3v2 header from an MP3 file.
 * 
 */
public class MP3MetaDataID3v2HeaderPanel extends MP3MetaDataID3v2PanelBase {

  private static final long serialVersionUID = 1494284564392928072L;

  protected MP3MetaDataID3v2HeaderPanel() {
    // true selects the ID3v2 header in the shared base panel.
    super(true);
  }
}
