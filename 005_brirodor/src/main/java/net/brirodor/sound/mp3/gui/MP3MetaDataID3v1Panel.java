/*
 * Shows the fields of one ID3v1 tag as a grid of labels and text fields. setData stores the tag
 * taken from the metadata, or null, and fills every field. isMP3DataValid reports whether a tag
 * was stored, so it reflects only the most recent setData call. The tag's version decides whether
 * a track number can be shown.
 */
package net.brirodor.sound.mp3.gui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTextField;

import net.brirodor.gui.widget.ComponentFactory;
import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.sound.mp3.ID3v1Tag;
import net.brirodor.sound.mp3.MP3MetaData;

/**
 * Tab that displays the ID3v1 tag from an MP3 file.
 * 
 */
public class MP3MetaDataID3v1Panel extends MP3MetaDataPanelBase {

  private static final long serialVersionUID = 1012511929004703593L;

  /**
   * Stays null until setData finds a tag; it also becomes null again for null metadata or a file
   * that has no ID3v1 tag.
   */
  private ID3v1Tag mTag;
  private final JTextField mOffset;
  private final JTextField mVersion;
  private final JTextField mTitle;
  private final JTextField mArtist;
  private final JTextField mAlbum;
  private final JTextField mYear;
  private final JTextField mComment;
  private final JTextField mGenre;
  private final JTextField mTrack;

  public MP3MetaDataID3v1Panel() {
    super();
    
    mOffset = createTextField();
    mVersion = createTextField();
    mTitle = createTextField();
    mArtist = createTextField();
    mAlbum = createTextField();
    mYear = createTextField();
    mComment = createTextField();
    mGenre = createTextField();
    mTrack = createTextField();

    // The two arrays run in parallel, so label i is paired with component i. The blank entries at
    // index 2 and 6 in both arrays make spacer rows. On screen the order is artist, album, title,
    // which differs from the field order above.
    JLabel[] labels = new JLabel[] {
        createLabel("offset_label"),
        createLabel("version_label"),
        ComponentFactory.createUnregisteredLabel(" "),
        createLabel("artist_label"),
        createLabel("album_label"),
        createLabel("title_label"),
        ComponentFactory.createUnregisteredLabel(" "),
        createLabel("year_label"),
        createLabel("comment_label"),
        createLabel("genre_label"),
        createLabel("track_label")};

    Component[] comps = new Component[] {
        mOffset,
        mVersion,
        ComponentFactory.createUnregisteredLabel(" "),
        mArtist,
        mAlbum,
        mTitle,
        ComponentFactory.createUnregisteredLabel(" "),
        mYear,
        mComment,
        mGenre,
        mTrack};

    GridLayoutTool.layoutGridPanel(this, labels, comps, false);
    addEmptyBorder();
  }

  public final void setData(MP3MetaData mp3) {
    // A null argument and a file without a tag both lead to the all-unavailable branch below.
    mTag = mp3 == null ? null : mp3.getID3v1Tag();
    if (mTag != null) {
      mOffset.setText(formatOffset(mTag.getOffsetInFile()));
      // Any tag that is not version 1.1 is shown as 1.0.
      mVersion.setText(mTag.isVersion11() ? "1.1" : "1.0");
      mTitle.setText(mTag.getTitle());
      mArtist.setText(mTag.getArtist());
      mAlbum.setText(mTag.getAlbum());
      mYear.setText(mTag.getYear());
      mComment.setText(mTag.getComment());
      // The "genre_value" message combines the numeric genre id with its name.
      mGenre.setText(formatMsg("genre_value", mTag.getGenreId(), mTag.getGenreName()));
      // Only a 1.1 tag has a track number; for a 1.0 tag the track field shows the unavailable
      // text instead.
      if (mTag.isVersion11()) {
        mTrack.setText(Integer.toString(mTag.getTrack()));
      } else {
        mTrack.setText(getUnavailableMessage());
      }
    } else {
      // Every field gets the same message, so no text from a previously shown file is left behind.
      String s = getUnavailableMessage();
      mOffset.setText(s);
      mVersion.setText(s);
      mTitle.setText(s);
      mArtist.setText(s);
      mAlbum.setText(s);
      mYear.setText(s);
      mComment.setText(s);
      mGenre.setText(s);
      mTrack.setText(s);
    }
  }
  
  public final boolean isMP3DataValid() {
    return mTag != null;
  }
}
