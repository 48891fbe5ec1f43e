package net.brirodor.sound.mp3;

/**
 * Key names for APE tag items; the values are the exact strings compared against keys read from
 * the file.
 */
public final class APETagItemKeys {
    private APETagItemKeys() {} //NOSONAR

    /**
     * The song title.
     */
    public static final String TITLE = "Title";

    /**
     * A part name for splitted mixes.
     */
    public static final String SUBTITLE = "Subtitle";

    /**
     * The artist, who's data are contained in the file, unordered.
     */
    public static final String ARTIST = "Artist";

    /**
     * The name of the album, from which the data were taken from.
     */
    public static final String ALBUM = "Album";

    /**
     * The name of the album where the mastertrack was first published.
     */
    public static final String DEBUT_ALBUM = "Debut album";

    /**
     * The name of the company which published the recording that the song was taken from.
     */
    public static final String PUBLISHER = "Publisher";

    /**
     * The conductor of an orchestra.
     */
    public static final String CONDUCTOR = "Conductor";

    /**
     * The consecutive number of the track in the album.
     */
    public static final String TRACK = "Track";

    /**
     * The composer of the mastertrack.
     */
    public static final String COMPOSER = "Composer";

    /**
     * Personal commentary, free form text.
     */
    public static final String COMMENT = "Comment";

    /**
     * Holder of the copyright you need to grant for publication.
     * Without the permission of this person, you can't publish the data.
     */
    public static final String COPYRIGHT = "Copyright";

    /**
     * Holder of the rights to publish the recording. Most times the record company.
     */
    public static final String PUBLICATION_RIGHT = "Publicationright";

    /**
     * Directory and name of the original file from which the MP3 file was created.
     */
    public static final String FILE = "File";

    /**
     * 13 Digit Int32.
     */
    public static final String EAN_UPC = "EAN/UPC";

    /**
     * Usally the ISBN of the book written about the topic that the song covers.
     */
    public static final String ISBN = "ISBN";

    /**
     * Alphanumeric sequence, that's also used in the recording itself to prove that it's not a copy.
     */
    public static final String CATALOG = "Catalog";

    /**
     * Label char {3 chars} Space {1} + consecutive XXX {3} -> ABC 123 abc 123.
     */
    public static final String LABEL_CODE = "LC";

    /**
     * Year when was the recording published.
     */
    public static final String YEAR = "Year";

    /**
     * Recording date of this version of the song.
     */
    public static final String RECORD_DATE = "Record Date";

    /**
     * Place where the data was recorded at first.
     */
    public static final String RECORD_LOCATION = "Record Location";

    /**
     * Where the song is mapped to.
     */
    public static final String GENRE = "Genre";

    /**
     * The media that the published version of the recording was published on.
     */
    public static final String MEDIA = "Media";

    /**
     * Catalogue for recordings.
     */
    public static final String INDEX = "Index";

    /**
     * URL of the relatet web page.
     */
    public static final String RELATED = "Related";

    /**
     * International Standard Recording Code.
     */
    public static final String ISRC = "ISRC";

    /**
     * A short description of the content.
     */
    public static final String ABSTRACT = "Abstract";

    /**
     * Language in ISO 639-2 Encoding.
     */
    public static final String LANGUAGE = "Language";

    /**
     * URLs or IBSNs of relatet literature.
     */
    public static final String BIBLIOGRAPHY = "Bibliography";

    /**
     * Start time of introductional play in mm:ss.
     * mm is minutes
     * ss is seconds
     */
    public static final String INTROPLAY = "Introplay";
}
