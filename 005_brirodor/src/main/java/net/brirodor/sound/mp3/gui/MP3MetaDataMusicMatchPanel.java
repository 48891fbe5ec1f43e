/*
 * Shows the MusicMatch tag of an MP3 file in a six-tab pane: a grid of read-only text fields for
 * the single-value fields, separate text areas for lyrics, notes and biography, a zoomable image,
 * and a list of the non-empty unknown text fields. The constructor builds every component once
 * through the base class helpers. setData then fills them from the tag in the given meta data, or
 * writes the base class's unavailable message into every text field and area when there is no tag.
 * Tabs other than the overview are enabled only when they have content, and isMP3DataValid reports
 * whether the last setData found a tag.
 */
package net.brirodor.sound.mp3.gui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.brirodor.gui.util.ImageTool;
import net.brirodor.gui.widget.AlignedViewportLayout;
import net.brirodor.gui.widget.ComponentFactory;
import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.gui.widget.ZoomableImage;
import net.brirodor.sound.mp3.MP3MetaData;
import net.brirodor.sound.mp3.MusicMatchTag;
import net.brirodor.sound.mp3.MusicMatchTagFooter;
import net.brirodor.sound.mp3.MusicMatchTagMetaData;

/**
 * GUI component that displays MPEG Music Match tag meta data.
 *
 * @see net.brirodor.sound.mp3.MusicMatchTag net.brirodor.sound.mp3.MusicMatchTag
 *
 */
public class MP3MetaDataMusicMatchPanel extends MP3MetaDataPanelBase
{
// ClassLevelConstantsAlphabetical

  /**
   * Overview tab index.
   */
  private static final int TAB_OVERVIEW = 0;

  /**
   * Lyrics tab index.
   */
  private static final int TAB_LYRICS = 1;

  /**
   * Notes tab index.
   */
  private static final int TAB_NOTES = 2;

  /**
   * Artist biography tab index.
   */
  private static final int TAB_BIO = 3;

  /**
   * Image tab index.
   */
  private static final int TAB_IMAGE = 4;

  /**
   * Unknown fields tab index.
   */
  private static final int TAB_UNKNOWN_FIELDS = 5;

// PrivateClassAttributesAlphabetical

// PrivatePublicClassAttributesAlphabetical

// PublicClassAttributesAlphabetical

// AttributesAlphabetical

  /**
   * MusicMatch tag to display.
   */
  private MusicMatchTag mTag;

  /**
   * Tabbed pane holding all tabs, never <code>null</code>.
   */
  private final JTabbedPane mTabs;

  /**
   * Displays the tag offset, never <code>null</code>.
   */
  private final JTextField mOffset;

  /**
   * Displays the MusicMatch file version, never <code>null</code>.
   */
  private final JTextField mVersion;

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
   * Displays the lyrics, never <code>null</code>.
   */
  private final JTextArea mLyrics;

  /**
   * Displays user notes, never <code>null</code>.
   */
  private final JTextArea mNotes;

  /**
   * Displays the artist biography, never <code>null</code>.
   */
  private final JTextArea mBio;

  /**
   * Displays the track's creation date, never <code>null</code>.
   */
  private final JTextField mCreated;

  /**
   * Displays the CDDB album serial number, never <code>null</code>.
   */
  private final JTextField mCddbId;

  /**
   * Displays the genre, never <code>null</code>.
   */
  private final JTextField mGenre;

  /**
   * Displays the track number, never <code>null</code>.
   */
  private final JTextField mTrack;

  /**
   * Displays the tempo, never <code>null</code>.
   */
  private final JTextField mTempo;

  /**
   * Displays the music mood, never <code>null</code>.
   */
  private final JTextField mMood;

  /**
   * Displays the music situation, never <code>null</code>.
   */
  private final JTextField mSituation;

  /**
   * Displays the preference, never <code>null</code>.
   */
  private final JTextField mPreference;

  /**
   * Displays the play count, never <code>null</code>.
   */
  private final JTextField mPlayCount;

  /**
   * Displays the song duration, never <code>null</code>.
   */
  private final JTextField mDuration;

  /**
   * Displays the original file name, never <code>null</code>.
   */
  private final JTextField mFileName;

  /**
   * Displays the artist web site URL, never <code>null</code>.
   */
  private final JTextField mArtistUrl;

  /**
   * Displays the artist email address, never <code>null</code>.
   */
  private final JTextField mArtistEmail;

  /**
   * Displays the shop URL, never <code>null</code>.
   */
  private final JTextField mShopUrl;

  /**
   * Displays the tag image, never <code>null</code>.
   */
  private final ZoomableImage mImage;

  /**
   * Holds unknown text fields, never <code>null</code>.
   */
  private final DefaultListModel<String> mUnknownFields;

// MainPublicCliAttributesAlphabetical

// ConstructorsAlphabetical

  /**
   * Instantiates a meta data display panel.
   */
  public MP3MetaDataMusicMatchPanel()
  {
    // The base class's factory; here it registers the unknown-field list the same way
    // createTextField and createTextArea register the components they create.
    final ComponentFactory FACTORY = getFactory();

    // Every field comes from the base class helper, so each is borderless, read-only and shows a
    // text cursor; setData sets the text later.
    mOffset = createTextField();
    mVersion = createTextField();
    mArtist = createTextField();
    mAlbum = createTextField();
    mTitle = createTextField();
    mCreated = createTextField();
    mCddbId = createTextField();
    mGenre = createTextField();
    mTrack = createTextField();
    mTempo = createTextField();
    mMood = createTextField();
    mSituation = createTextField();
    mPreference = createTextField();
    mPlayCount = createTextField();
    mDuration = createTextField();
    mFileName = createTextField();
    mArtistUrl = createTextField();
    mArtistEmail = createTextField();
    mShopUrl = createTextField();

    // Two rows by ten columns is only the preferred size; each area goes into its own scroll pane
    // below, so longer text scrolls.
    mLyrics = createTextArea(2, 10);
    mNotes = createTextArea(2, 10);
    mBio = createTextArea(2, 10);

    // Auto zoom is enabled and zoom-up is disabled, and the viewport of the image's scroll pane
    // uses AlignedViewportLayout instead of the default viewport layout.
    mImage = new ZoomableImage();
    mImage.setAutoZoom(true);
    mImage.setAutoZoomUp(false);
    final JScrollPane IMAGE_SCROLL = new JScrollPane(mImage);
    IMAGE_SCROLL.getViewport().setLayout(new AlignedViewportLayout());

    // setData clears this model on every call and then refills it, so the list never keeps entries
    // from earlier data.
    mUnknownFields = new DefaultListModel<String>();
    final JList FIELD_LIST = new JList<String>(mUnknownFields);
    FACTORY.registerComponent(FIELD_LIST);
    // Two visible rows keep the list's preferred height small; further entries scroll inside the
    // scroll pane added as the last tab.
    FIELD_LIST.setVisibleRowCount(2);

    // NOTE spacer labels are not registered
    JPanel tab = new JPanel();
    // The two arrays line up entry for entry: each field sits at the same index as its label, and
    // blank labels sit at matching indexes in both arrays to separate the groups. Adding a field
    // therefore means inserting into both arrays at the same position.
    GridLayoutTool.layoutGridPanel(tab,
        new JLabel[]
        {
            createLabel("offset_label"),
            createLabel("version_label"),

            ComponentFactory.createUnregisteredLabel(" "),

            createLabel("artist_label"),
            createLabel("album_label"),
            createLabel("title_label"),

            ComponentFactory.createUnregisteredLabel(" "),

            createLabel("created_label"),
            createLabel("cddb_id_label"),
            createLabel("genre_label"),
            createLabel("track_label"),

            ComponentFactory.createUnregisteredLabel(" "),

            createLabel("tempo_label"),
            createLabel("mood_label"),
            createLabel("situation_label"),

            createLabel("preference_label"),
            createLabel("play_count_label"),

            ComponentFactory.createUnregisteredLabel(" "),

            createLabel("duration_label"),
            createLabel("file_name_label"),

            ComponentFactory.createUnregisteredLabel(" "),

            createLabel("artist_url_label"),
            createLabel("artist_email_label"),
            createLabel("shop_url_label"),
        },
        new Component[]
        {
            mOffset,
            mVersion,

            ComponentFactory.createUnregisteredLabel(" "),

            mArtist,
            mAlbum,
            mTitle,

            ComponentFactory.createUnregisteredLabel(" "),

            mCreated,
            mCddbId,
            mGenre,
            mTrack,

            ComponentFactory.createUnregisteredLabel(" "),

            mTempo,
            mMood,
            mSituation,

            mPreference,
            mPlayCount,

            ComponentFactory.createUnregisteredLabel(" "),

            mDuration,
            mFileName,

            ComponentFactory.createUnregisteredLabel(" "),

            mArtistUrl,
            mArtistEmail,
            mShopUrl,
        }
        , false
        );
    // The border goes on the grid panel rather than on this panel, so it sits inside the overview
    // tab's scroll pane.
    addEmptyBorderTo(tab);

    mTabs = new JTabbedPane();

    // Tabs must be added in the order of the TAB_ constants, because setData enables and disables
    // tabs by those indexes; reordering these calls requires renumbering the constants.
    mTabs.addTab(formatMsg("overview_tab"), new JScrollPane(tab));
    mTabs.addTab(formatMsg("lyrics_tab"), new JScrollPane(mLyrics));
    mTabs.addTab(formatMsg("notes_tab"), new JScrollPane(mNotes));
    mTabs.addTab(formatMsg("bio_tab"), new JScrollPane(mBio));
    // The image tab reuses the scroll pane prepared above with its custom viewport layout instead
    // of wrapping the image again.
    mTabs.addTab(formatMsg("image_tab"), IMAGE_SCROLL);
    mTabs.addTab(formatMsg("unknown_tab"), new JScrollPane(FIELD_LIST));

    setLayout(new BorderLayout());
    add(mTabs, BorderLayout.CENTER);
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
  public final boolean needsScrollPane()
  {
    // Returns false because every tab already sits in its own scroll pane, unlike the base class
    // default of true.
    return false;
  }

  /**
   * Fills every component from the MusicMatch tag of the given meta data; a null argument and meta
   * data without a tag both lead to the unavailable branch.
   */
  @Override
  public final void setData(final MP3MetaData DATA)
  {
    // The tag is stored even when null, because isMP3DataValid reads this field.
    mTag = DATA == null
           ? null
           : DATA.getMusicMatchTag();
    final String UNAVAILABLE = getUnavailableMessage();

    // Cleared before the branch so that both branches drop the previous entries, and the list
    // stays empty when there is no tag.
    mUnknownFields.clear();

    if (mTag != null)
    {
      // The offset appears twice: as a plain number using the configured group separator, then in
      // parentheses after 0x as a hex string built with a width argument of 4.
      mOffset.setText(formatOffset(mTag.getOffsetInFile()));

      final MusicMatchTagFooter FOOTER = mTag.getFooter();
      // Combines the footer's version and the encoder version string from the version info into
      // the version_value message.
      mVersion.setText(
          formatMsg("version_value", FOOTER.getVersion(),
              mTag.getVersionInfo().getEncoderVersionNumberString()));

      final MusicMatchTagMetaData AUDIO_INFO = mTag.getAudioMetaData();
      mArtist.setText(AUDIO_INFO.getArtistName());
      mAlbum.setText(AUDIO_INFO.getAlbumTitle());
      mTitle.setText(AUDIO_INFO.getSongTitle());

      String lyrics = AUDIO_INFO.getLyrics();
      mLyrics.setText(lyrics);
      // The tab is enabled only for non-empty text; with null or empty lyrics the area still
      // receives the value, but the lyrics tab is greyed out.
      mTabs.setEnabledAt(TAB_LYRICS, (lyrics != null) && (lyrics.length() > 0));

      String notes = AUDIO_INFO.getNotes();
      mNotes.setText(notes);
      mTabs.setEnabledAt(TAB_NOTES, (notes != null) && (notes.length() > 0));

      String bio = AUDIO_INFO.getArtistBiography();
      mBio.setText(bio);
      mTabs.setEnabledAt(TAB_BIO, (bio != null) && (bio.length() > 0));

      //-----//

      if (mTag.hasImage())
      {
        // The decoded image is fetched twice: once for display and once for the copy popup menu.
        mImage.setImage(mTag.getImageDecoded());
        ImageTool.attachImageCopyPopupMenu(mImage, mTag.getImageDecoded());

        mTabs.setEnabledAt(TAB_IMAGE, true);
      }
      else
      {
        // The same ZoomableImage is reused across calls, so it must be cleared here or the
        // previous picture would stay in the disabled tab.
        mImage.setImage(null);

        mTabs.setEnabledAt(TAB_IMAGE, false);
      }

      //-----//

      for (int i = 0; i < AUDIO_INFO.getUnknownTextCount(); i++)
      {
        // Null and empty entries are skipped; for example, three unknown texts of which two are
        // empty add a single list entry.
        String value = AUDIO_INFO.getUnknownText(i);

        if ((value != null) && (value.length() > 0))
        {
          mUnknownFields.addElement(value);
        }
      }

      // The tab is enabled only if at least one unknown text had content.
      mTabs.setEnabledAt(TAB_UNKNOWN_FIELDS, mUnknownFields.size() > 0);

      //-----//

      if ((AUDIO_INFO.getCreationDate() != null)
          && (AUDIO_INFO.getCreationDateValue() != 0.0))
      {
        // The date is shown only when the Date object exists and its numeric value is non-zero; a
        // zero value counts as unset and shows the unavailable message.
        mCreated.setText(formatDate(AUDIO_INFO.getCreationDate()));
      }
      else
      {
        mCreated.setText(UNAVAILABLE);
      }

      mCddbId.setText(AUDIO_INFO.getCDDBAlbumSerialNumber());
      mGenre.setText(AUDIO_INFO.getGenreName());
      // The track number is printed as it is, so a value of 0 shows as 0 rather than as the
      // unavailable message.
      mTrack.setText(Integer.toString(AUDIO_INFO.getTrackNumber()));
      mTempo.setText(AUDIO_INFO.getTempo());
      mMood.setText(AUDIO_INFO.getMood());
      mSituation.setText(AUDIO_INFO.getSituation());
      mPreference.setText(AUDIO_INFO.getPreference());
      // The play count uses the plain number format with the group separator.
      mPlayCount.setText(formatLargeNumber(AUDIO_INFO.getPlayCounter()));
      // Uses the base class pattern HH:mm:ss.SSS, so a duration of 75000 ms reads 00:01:15.000.
      mDuration.setText(formatDuration(AUDIO_INFO.getSongDurationMillis()));
      mFileName.setText(AUDIO_INFO.getOriginalFileName());
      mArtistUrl.setText(AUDIO_INFO.getArtistURL());
      mArtistEmail.setText(AUDIO_INFO.getArtistEmailURL());
      mShopUrl.setText(AUDIO_INFO.getBuyCDAtURL());
    }
    else
    {
      // Every text field and area gets the unavailable message, so no text from previous data
      // stays visible.
      mOffset.setText(UNAVAILABLE);
      mVersion.setText(UNAVAILABLE);

      mArtist.setText(UNAVAILABLE);
      mAlbum.setText(UNAVAILABLE);
      mTitle.setText(UNAVAILABLE);

      mLyrics.setText(UNAVAILABLE);
      mNotes.setText(UNAVAILABLE);
      mBio.setText(UNAVAILABLE);

      mCreated.setText(UNAVAILABLE);
      mCddbId.setText(UNAVAILABLE);
      mGenre.setText(UNAVAILABLE);
      mTrack.setText(UNAVAILABLE);
      mTempo.setText(UNAVAILABLE);
      mMood.setText(UNAVAILABLE);
      mSituation.setText(UNAVAILABLE);
      mPreference.setText(UNAVAILABLE);
      mPlayCount.setText(UNAVAILABLE);
      mDuration.setText(UNAVAILABLE);
      mFileName.setText(UNAVAILABLE);
      mArtistUrl.setText(UNAVAILABLE);
      mArtistEmail.setText(UNAVAILABLE);
      mShopUrl.setText(UNAVAILABLE);

      // All content tabs are disabled, and only the overview tab stays usable.
      mTabs.setEnabledAt(TAB_LYRICS, false);
      mTabs.setEnabledAt(TAB_NOTES, false);
      mTabs.setEnabledAt(TAB_BIO, false);
      mTabs.setEnabledAt(TAB_IMAGE, false);
      mTabs.setEnabledAt(TAB_UNKNOWN_FIELDS, false);
    }
  }

// MainNonPublicAndInheritedMethodsAlphabetical

  @Override
  public final boolean isMP3DataValid()
  {
    // True only after a setData call found a MusicMatch tag; before the first call mTag is null,
    // so the result is false.
    return mTag != null;
  }

// NestedMethods

// NestedClasses

// PackageVisibleNestedClasses

// protectedClasses

// PrivateClasses
} // MP3MetaDataMusicMatchPanel
