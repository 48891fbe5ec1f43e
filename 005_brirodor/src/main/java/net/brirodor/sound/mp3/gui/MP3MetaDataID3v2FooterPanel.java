package net.brirodor.sound.mp3.gui;

/** 
 * Tab that displays the ID3v2 footer from an MP3 file.
 * 
 */
public class MP3MetaDataID3v2FooterPanel extends MP3MetaDataID3v2PanelBase {

	private static final long serialVersionUID = 374260686023108752L;

	protected MP3MetaDataID3v2FooterPanel() {
    // false selects the ID3v2 footer in the shared base panel.
    super(false);
	}
}
