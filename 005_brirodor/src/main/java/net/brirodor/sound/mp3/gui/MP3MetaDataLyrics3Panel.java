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

import net.brirodor.gui.widget.ComponentFactory;
import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.sound.mp3.Lyrics3Tag;
import net.brirodor.sound.mp3.MP3MetaData;
import net.brirodor.util.StringTool;

/**
 * A panel for viewing parts of Lyrics3 (v2) tags in mp3 files. It displays
 * several fields in a tabbed view.
 */
public class MP3MetaDataLyrics3Panel extends MP3MetaDataPanelBase {

    private static final long serialVersionUID = 2699551377508501251L;

    /** Fields tab. */
    private static final int OVERVIEW_TAB = 0;

    /** Info text tab. */
    private static final int INFO_TAB = 1;

    /** Lyrics tab. */
    private static final int LYRICS_TAB = 2;

    /** Image Links tab. */
    private static final int IMAGE_LINKS_TAB = 3;

    /** Unknown Fields tab. */
    private static final int UNKNOWN_FIELDS_TAB = 4;

    /** The Lyrics3 tag to display. */
    private Lyrics3Tag mTag;

    /** The tab that allow choosing the type of information to display. */
    private final JTabbedPane mTabs;

    /** File location where data was taken from. */
    private final JTextField mOffset;

    /** Tag version. */
    private final JTextField mVersion;

    /** Artist name. */
    private final JTextField mArtist;

    /** Album name. */
    private final JTextField mAlbum;

    /** Track title. */
    private final JTextField mTitle;

    /** Author name. */
    private final JTextField mAuthor;

    /** Data CRC. */
    private final JTextField mDataCRC;

    /** Name and optionally version of the application. */
    private final JTextField mAppName;

    /** Info text field. */
    private final JTextArea mInfo;

    /** Lyrics text field. */
    private final JTextArea mLyrics;

    /** Image links list model. */
    private final DefaultListModel<String> mImageLinks;

    /** Unknown fields list model. */
    private final DefaultListModel<String> mUnknownFields;

    /** Create a panel for showing metadata of an mp3 file. */
    public MP3MetaDataLyrics3Panel() {
        // The list widgets are registered with the shared factory, like the fields made by the
        // create helpers.
        ComponentFactory factory = getFactory();
        mOffset = createTextField();
        mVersion = createTextField();

        mArtist = createTextField();
        mAlbum = createTextField();
        mTitle = createTextField();
        mAuthor = createTextField();
        mDataCRC = createTextField();
        mAppName = createTextField();
        mInfo = createTextArea(2, 10);
        mLyrics = createTextArea(2, 10);

        mImageLinks = new DefaultListModel<String>();
        JList<String> imageLinks = new JList<String>(mImageLinks);
        factory.registerComponent(imageLinks);
        // The visible row counts set how tall the image links and unknown fields lists are
        // preferred to be.
        imageLinks.setVisibleRowCount(3);

        mUnknownFields = new DefaultListModel<String>();
        JList<String> unknownFields = new JList<String>(mUnknownFields);
        factory.registerComponent(unknownFields);
        unknownFields.setVisibleRowCount(2);

        JPanel generalPanel = new JPanel();
        // The label and component arrays are laid out pairwise by index, so every padding entry
        // needs a matching entry in the other array, or the rows shift out of step.
        GridLayoutTool.layoutGridPanel(generalPanel, new JLabel[] {
        createLabel("offset_label"), createLabel("version_label"), ComponentFactory.createUnregisteredLabel(" "), // extra vertical padding 
                createLabel("artist_label"), createLabel("album_label"), createLabel("title_label"), ComponentFactory.createUnregisteredLabel(" "), // extra vertical padding 
                createLabel("author_label"), ComponentFactory.createUnregisteredLabel(" "), // extra vertical padding 
                createLabel("crc_label"), createLabel("app_label") }, new Component[] {
                mOffset, mVersion, ComponentFactory.createUnregisteredLabel(" "), // extra vertical padding 
                        mArtist, mAlbum, mTitle, ComponentFactory.createUnregisteredLabel(" "), // extra vertical padding 
                        mAuthor, ComponentFactory.createUnregisteredLabel(" "), // extra vertical padding 
                        mDataCRC, mAppName }, false);
        addEmptyBorderTo(generalPanel);

        // Tabs are added in the order of the tab index constants, which setData uses with
        // setEnabledAt. Reordering them here requires updating those constants.
        mTabs = new JTabbedPane();
        mTabs.addTab(formatMsg("overview_tab"), new JScrollPane(generalPanel));
        mTabs.addTab(formatMsg("info_tab"), new JScrollPane(mInfo));
        mTabs.addTab(formatMsg("lyrics_tab"), new JScrollPane(mLyrics));
        mTabs.addTab(formatMsg("image_links_tab"), new JScrollPane(imageLinks));
        mTabs.addTab(formatMsg("unknown_fields_tab"), new JScrollPane(unknownFields));

        setLayout(new BorderLayout());
        add(mTabs, BorderLayout.CENTER);
    }

    /** Scroll panes are already handled by the tabs. */
    @Override
    public final boolean needsScrollPane() {
        // Each tab already wraps its content in a scroll pane, so the panel itself needs none.
        return false;
    }

    /** Show the lyrics tag contained in that mp3 file, if available. */
    @Override
    public final void setData(final MP3MetaData data) {
        // The tag is stored first so isMP3DataValid matches the data just shown.
        mTag = data == null ? null : data.getLyricsTag();
        final String na = getUnavailableMessage();

        /* first clear all dynamic content (in case no data will be displayed) */
        mImageLinks.clear();
        // Both list models are cleared before anything else, so entries from a previous file never
        // remain, even when the new data has no tag or is not version 2.
        mUnknownFields.clear();

        if (mTag != null) {
            /* display first tab */
            mOffset.setText(formatOffset(mTag.getOffsetInFile()));
            // The overview tab is never disabled; only the other tabs depend on content.
            mVersion.setText(Integer.toString(mTag.getVersion()));

            // Only version 2 tags carry the extended fields, CRC, application name, info text,
            // image links and unknown fields. Any other version shows those fields as unavailable
            // and disables their tabs.
            if (mTag.getVersion() == 2) {
                mArtist.setText(mTag.getExtendedArtistName());
                mAlbum.setText(mTag.getExtendedAlbumName());
                mTitle.setText(mTag.getExtendedTrackTitle());
                mAuthor.setText(mTag.getAuthorName());
                // The CRC is optional. When present, it is shown as 8 hex digits.
                if (mTag.getCRC32() != null) {
                    mDataCRC.setText(StringTool.toHexString(mTag.getCRC32().intValue(), 8, true));
                } else {
                    mDataCRC.setText(na);
                }
                // A missing generator application is shown as unavailable.
                mAppName.setText(mTag.getGeneratorApplication() == null ? na : mTag.getGeneratorApplication());

                /* display second tab */
                final String infoText = mTag.getInfoText();
                mInfo.setText(infoText);
                // The info tab is only enabled for non-empty text. A null or empty text leaves the
                // tab disabled.
                mTabs.setEnabledAt(INFO_TAB, infoText != null && infoText.length() > 0);

                /* display fourth tab */
                if (mTag.getImageLinks() != null) {
                    for (Lyrics3Tag.ImageLink link : mTag.getImageLinks()) {
                        mImageLinks.addElement(formatMsg("image_links_value", link.getFileName(), link.getDescription(), link.getTimestamp()));
                    }
                    mTabs.setEnabledAt(IMAGE_LINKS_TAB, true);
                } else {
                    mTabs.setEnabledAt(IMAGE_LINKS_TAB, false);
                }

                /* display fifth tab */
                if (mTag.getUnknownFields() != null) {
                    for (Lyrics3Tag.UnknownField field : mTag.getUnknownFields()) {
                        mUnknownFields.addElement(formatMsg("unknown_fields_value", field.getId(), field.getText()));
                    }
                    mTabs.setEnabledAt(UNKNOWN_FIELDS_TAB, true);
                } else {
                    mTabs.setEnabledAt(UNKNOWN_FIELDS_TAB, false);
                }
            } else {
                mArtist.setText(na);
                mAlbum.setText(na);
                mTitle.setText(na);
                mAuthor.setText(na);
                mDataCRC.setText(na);
                mAppName.setText(na);
                mInfo.setText(na);

                mTabs.setEnabledAt(INFO_TAB, false);
                mTabs.setEnabledAt(IMAGE_LINKS_TAB, false);
                mTabs.setEnabledAt(UNKNOWN_FIELDS_TAB, false);
            }

            /* display third tab */
            final String lyricsText = mTag.getLyricsText();
            // Lyrics are shown for every tag version, which is why this runs after the version
            // branch.
            mLyrics.setText(lyricsText);
            mTabs.setEnabledAt(LYRICS_TAB, lyricsText != null && lyricsText.length() > 0);
        } else {
            // With no tag, every field reads as unavailable. The overview tab stays enabled so
            // this message can be seen.
            mOffset.setText(na);
            mVersion.setText(na);
            mArtist.setText(na);
            mAlbum.setText(na);
            mTitle.setText(na);
            mAuthor.setText(na);
            mDataCRC.setText(na);
            mAppName.setText(na);
            mInfo.setText(na);
            mLyrics.setText(na);

            mTabs.setEnabledAt(INFO_TAB, false);
            mTabs.setEnabledAt(LYRICS_TAB, false);
            mTabs.setEnabledAt(IMAGE_LINKS_TAB, false);
            mTabs.setEnabledAt(UNKNOWN_FIELDS_TAB, false);
        }
    }

    @Override
    public final boolean isMP3DataValid() {
        // This is true only while a Lyrics3 tag is being shown.
        return mTag != null;
    }

}
