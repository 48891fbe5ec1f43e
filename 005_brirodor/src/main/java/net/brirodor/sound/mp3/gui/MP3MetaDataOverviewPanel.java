/*
 * Shows a one-page summary of an MP3 file's meta data: an audio status line, a comma-separated
 * list of the tag formats present, a problem count, artist, album, title, track number and the
 * album cover. The constructor lays the fields out directly on this panel. It resolves the fixed
 * status texts once and keeps two Message objects for texts that take arguments. setData fills
 * each field from the given meta data, showing question marks for missing tag values. When the
 * meta data is null, setData shows the invalid status and dashes instead.
 */
package net.brirodor.sound.mp3.gui;

import java.awt.Component;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.brirodor.gui.util.ImageTool;
import net.brirodor.gui.widget.ComponentFactory;
import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.sound.mp3.APETagHeader;
import net.brirodor.sound.mp3.ID3v2TagHeader;
import net.brirodor.sound.mp3.MP3AudioBlock;
import net.brirodor.sound.mp3.MP3MetaData;
import net.brirodor.sound.mp3.MPEGAudioFrameHeader;
import net.brirodor.sound.mp3.MPEGVBRInfo;
import net.brirodor.util.lang.Message;

/**
 * GUI component that displays an overview of the common MPEG meta data.
 *
 */
public class MP3MetaDataOverviewPanel extends MP3MetaDataPanelBase
{
// ClassLevelConstantsAlphabetical

// PrivateClassAttributesAlphabetical

// PrivatePublicClassAttributesAlphabetical

// PublicClassAttributesAlphabetical

// AttributesAlphabetical

  /**
   * Displays stream and audio data information, never <code>null</code>.
   */
  private final JTextArea mStatus;

  /**
   * Displays names of used tag formats, never <code>null</code>.
   */
  private final JTextArea mTagNames;

  /**
   * Displays the problem status, never <code>null</code>.
   */
  private final JTextField mProblems;

  /**
   * Status message if MP3 data is valid, never <code>null</code>.
   */
  private final Message mStatusOkMsg;

  /**
   * Resolved "no audio" message, never <code>null</code>.
   */
  private final String mStatusNoAudio;

  /**
   * Resolved "invalid data" message, never <code>null</code>.
   */
  private final String mStatusInvalid;

  /**
   * Resolved "no problems" message, never <code>null</code>.
   */
  private final String mProblemsNone;

  /**
   * Status message if problems have been found, never <code>null</code>.
   */
  private final Message mProblemsFoundMsg;

  /**
   * Displays the artist name, never <code>null</code>.
   */
  private final JTextField mArtist;

  /**
   * Displays the album title, never <code>null</code>.
   */
  private final JTextField mAlbum;

  /**
   * Displays the song title, never <code>null</code>.
   */
  private final JTextField mTitle;

  /**
   * Displays the track number, never <code>null</code>.
   */
  private final JTextField mTrack;

  /**
   * Displays the album cover, never <code>null</code>.
   */
  private final JLabel mCover;

// MainPublicCliAttributesAlphabetical

// ConstructorsAlphabetical

  /**
   * Instantiates a meta data display panel.
   */
  public MP3MetaDataOverviewPanel()
  {
    // The factory is used here only to look up the fixed resource strings at the end of the
    // constructor.
    final ComponentFactory FACTORY = getFactory();

    // Both areas wrap at word boundaries, so a long status line or tag list grows downward instead
    // of widening the grid.
    mStatus = createTextArea(2, 10);
    mStatus.setLineWrap(true);
    mStatus.setWrapStyleWord(true);
    mTagNames = createTextArea(2, 10);
    mTagNames.setLineWrap(true);
    mTagNames.setWrapStyleWord(true);

    mProblems = createTextField();

    mArtist = createTextField();
    mAlbum = createTextField();
    mTitle = createTextField();
    mTrack = createTextField();
    // The cover label starts empty; setData later gives it either an icon or a dash.
    mCover = new JLabel("", SwingConstants.LEFT);

    // The scroll panes have no borders, so the areas match the borderless text fields beside them.
    JScrollPane statusSP = new JScrollPane(mStatus);
    statusSP.setBorder(null);
    JScrollPane tagNamesSP = new JScrollPane(mTagNames);
    tagNamesSP.setBorder(null);

    // The grid goes on this panel itself; the labels and components line up by index, and blank
    // unregistered labels at matching positions form spacer rows.
    GridLayoutTool.layoutGridPanel(this,
        new JLabel[]
        {
            createLabel("status"),
            createLabel("tags"),
            createLabel("problems"),
            ComponentFactory.createUnregisteredLabel(" "),
            createLabel("artist_label"),
            createLabel("album_label"),
            createLabel("title_label"),
            createLabel("track_label"),
            ComponentFactory.createUnregisteredLabel(" "),
            createLabel("cover_label"),
        },
        new Component[]
        {
            statusSP,
            tagNamesSP,
            mProblems,
            ComponentFactory.createUnregisteredLabel(" "),
            mArtist,
            mAlbum,
            mTitle,
            mTrack,
            ComponentFactory.createUnregisteredLabel(" "),
            mCover,
        }
        , false
        );
    addEmptyBorder();

    // Texts that take arguments are kept as Message objects and formatted in setData, while fixed
    // texts are resolved to strings once here.
    mStatusOkMsg = new Message(MP3MetaDataOverviewPanel.class, "status_ok");
    mStatusNoAudio = FACTORY.getResourceString("status_no_audio", null);
    mStatusInvalid = FACTORY.getResourceString("status_invalid", null);

    mProblemsNone = FACTORY.getResourceString("problems_none", null);
    mProblemsFoundMsg = new Message(MP3MetaDataOverviewPanel.class, "problems_found");
  }

// PackageVisibleConstructors

// NestedConstructors

// PackageVisibleClassMethods

// ProtectedClassMethods

// PrivateClassMethods

// PrivatePublicClassMethods

// PublicClassMethods

// AbstractMethodsAlphabetical

  @Override
  public final void setData(final MP3MetaData DATA)
  {
    if (DATA != null)
    {
      //-----------------------------------------------------------------------
      // stream and audio status

      final MP3AudioBlock      AUDIO_DATA  = DATA.getAudioData();
      // Without an audio block there is no frame header, so the status falls through to the
      // no-audio text.
      final MPEGAudioFrameHeader    FRAME  = (AUDIO_DATA == null)
                                             ? null
                                             : AUDIO_DATA.getHeader();
      final MPEGVBRInfo           VBR      = DATA.getVBRInfo();
      final long DURATION_MS = DATA.getAudioDurationMillis();

      // The status needs both a frame header and a positive duration. The message receives the
      // formatted duration, the bit rate in kbps as an Integer, and the sample rate with the group
      // separator.
      if ((FRAME != null) && (DURATION_MS > 0))
      {
        mStatus.setText(mStatusOkMsg.format(
            new Object[]
            {
                formatDuration(DURATION_MS),
                Integer.valueOf(FRAME.getBitRateKbps()),
                formatLargeNumber(FRAME.getSampleRateHz())
            }));
      }
      else
      {
        mStatus.setText(mStatusNoAudio);
      }

      //-----------------------------------------------------------------------
      // tag formats found

      final StringBuilder SB = new StringBuilder();

      // Tag names are appended in this fixed order with a comma and space between them, through
      // the base class append method. For example, a header tag with major 3 and minor 0 plus a
      // version 1.1 tag gives "ID3 v2.3.0, ID3 v1.1".
      if (DATA.hasRIFFWrapper())
      {
        append(SB, "RIFF");
      }
      if (DATA.hasID3v2HeaderTag())
      {
        final ID3v2TagHeader  H = DATA.getID3v2HeaderTag().getHeader();
        append(SB, "ID3 v2." + H.getVersionMajor() + "." + H.getVersionMinor());
      }
      // A VBR entry is added only when the info exists and reports itself valid.
      if ((VBR != null) && VBR.isValid())
      {
        append(SB, "VBR-" + VBR.getType());
      }
      if (DATA.hasLameTag())
      {
        append(SB, DATA.getLameTag().getEncoder());
      }
      // A footer ID3v2 tag gets its own entry, so a file with both a header and a footer tag lists
      // ID3 v2 twice.
      if (DATA.hasID3v2FooterTag())
      {
        final ID3v2TagHeader  H = DATA.getID3v2FooterTag().getHeader();
        append(SB, "ID3 v2." + H.getVersionMajor() + "." + H.getVersionMinor());
      }
      if (DATA.hasLyricsTag())
      {
        append(SB, "Lyrics3 v" + DATA.getLyricsTag().getVersion());
      }
      if (DATA.hasAPETag())
      {
        final APETagHeader  H = DATA.getAPETag().getFooter();
        append(SB, "APE v" + H.getVersionMajor() + "." + H.getVersionMinor());
      }
      if (DATA.hasMusicMatchTag())
      {
        append(SB, "MusicMatch v"
               + DATA.getMusicMatchTag().getVersionInfo()
                     .getAppVersionNumberString());
      }
      if (DATA.hasID3v1Tag())
      {
        // isVersion11 picks the minor digit, giving ID3 v1.1 or ID3 v1.0.
        append(SB, "ID3 v1." + (DATA.getID3v1Tag().isVersion11() ? "1" : "0"));
      }
      // When no format is recognised, the area shows a single dash instead of staying empty.
      if (SB.length() == 0)
      {
        SB.append("-");
      }
      mTagNames.setText(SB.toString());

      //-----------------------------------------------------------------------

      if (DATA.hasProblems())
      {
        // The number of problems is filled into the problems_found message.
        mProblems.setText(mProblemsFoundMsg.format(
            new Object[]
            { Integer.valueOf(DATA.getProblems().size()) }));
      }
      else
      {
        mProblems.setText(mProblemsNone);
      }

      final String    ARTIST  = DATA.getArtistOrBandName();
      // Missing tag values show a question mark, which differs from the dash used when the whole
      // meta data is null.
      mArtist.setText(ARTIST == null
                      ? "?"
                      : ARTIST);
      final String    ALBUM  = DATA.getAlbumTitle();
      mAlbum.setText(ALBUM == null
                     ? "?"
                     : ALBUM);
      final String    TITLE  = DATA.getTrackTitle();
      mTitle.setText(TITLE == null
                     ? "?"
                     : TITLE);
      final int  NUMBER  = DATA.getTrackNumber();
      // Only positive track numbers are shown; zero or a negative value shows a question mark.
      mTrack.setText(NUMBER > 0
                     ? Integer.toString(NUMBER)
                     : "?");

      final Image COVER = DATA.getAlbumCover();
      if (COVER != null)
      {
        // The label's text is cleared so it shows only the image, and the copy popup is attached
        // for the same image.
        mCover.setIcon(new ImageIcon(COVER));
        ImageTool.attachImageCopyPopupMenu(mCover, COVER);
        mCover.setText(null);
      }
      else
      {
        // Without a cover the icon is removed and a dash takes its place.
        mCover.setIcon(null);
        mCover.setText("-");
      }
    }
    else
    {
      // Null meta data shows the invalid status text and dashes in the tag and detail fields.
      mStatus.setText(mStatusInvalid);
      mTagNames.setText("-");

      mArtist.setText("-");
      mAlbum.setText("-");
      mTitle.setText("-");
      mTrack.setText("-");
      mCover.setIcon(null);
      mCover.setText("-");
    }
  }

// MainNonPublicAndInheritedMethodsAlphabetical

// NestedMethods

// NestedClasses

// PackageVisibleNestedClasses

// protectedClasses

// PrivateClasses
} // MP3MetaDataOverviewPanel
