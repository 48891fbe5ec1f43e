package net.brirodor.sound.mp3;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

import net.brirodor.sound.data.DataAccess;
import net.brirodor.sound.data.DataAccessImplFile;
import net.brirodor.sound.data.DataDescriptor;
import net.brirodor.sound.data.DataRange;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.AssignTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.HexTool;
import net.brirodor.util.Logger;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ShieldableArrayList;
import net.brirodor.util.StringTool;

/**
 * A class representing Lyrics3 metadata stored in a file, CD track or other arbitrary memory area.
 * There are 2 versions: {@link #VERSION_1} and {@link #VERSION_2}.
 */
public final class Lyrics3Tag
  implements MP3MetaInfo, Duplicatable<Lyrics3Tag>
  {

  /**
   * Shared by the tag and its nested Detector; invalid CRCs, bad image links and truncated reads
   * are reported through it as warnings.
   */
  private static final Logger logger = Logger.getLogger(Lyrics3Tag.class);

  // =======================
  // Constant definitions...
  //

  /**
   * Version constant for Lyrics 3 v1.
   */
  public static final int VERSION_1 = 1;

  /**
   * Version constant for Lyrics 3 v2.
   */
  public static final int VERSION_2 = 2;

  // the character encoding the values are expected to be in
  private static final String charsetName = "ISO-8859-1";

  /**
   * Tag layout as parsed below. v1 is LYRICSBEGIN, then text, then LYRICSEND. v2 is LYRICSBEGIN,
   * then fields, then a 6-digit size, then LYRICS200.
   */
  private static final byte[] LYRICS_BEGIN_MARKER = { 'L', 'Y', 'R','I','C','S','B','E','G','I','N' };
  private static final int     LYRICS_BEGIN_MARKER_LENGTH = LYRICS_BEGIN_MARKER.length;

  private static final byte[] LYRICS_END_MARKER   = { 'L', 'Y', 'R','I','C','S','E','N','D' };
  private static final byte[] LYRICS_V2_MARKER    = { 'L', 'Y', 'R','I','C','S','2','0','0' }; 
  private static final int     LYRICS_END_MARKER_LENGTH = LYRICS_END_MARKER.length;
  /**
   * Both end markers share "LYRICS", so 9 - 3 = 6 bytes are compared before the suffix decides v1
   * or v2.
   */
  private static final int     LYRICS_END_MARKER_PREFIX_LENGTH = LYRICS_END_MARKER_LENGTH - 3;  // skipping the "END" or "200" part

  /**
   * 11 + 9 = 20 bytes: the smallest range that can hold a begin and an end marker. This is also
   * the size of the Detector's probe buffer.
   */
  private static final int     MIN_DATA_LENGTH = LYRICS_BEGIN_MARKER_LENGTH + LYRICS_END_MARKER_LENGTH;
  /**
   * 20 + 128 = 148 bytes, because readFrom(DataAccess) always reserves the last 128 bytes of the
   * data for an ID3v1 tag.
   */
  private static final long   MIN_FILE_LENGTH = MIN_DATA_LENGTH + ID3v1Tag.TAG_TOTAL_SIZE;  // plus the size of an ID3v1 tag

  /**
   * v1 has no size field, so the begin marker is searched only within this many bytes before the
   * end of the range.
   */
  private static final int MAX_V1_LYRICS_LENGTH = 5100;     // maximum length of a Lyrics 3 v1 tag

  private static final int MAX_V2_FIELD_LENGTH  = 999999;   // maximum length of a Lyrics 3 v2 field
  private static final int MAX_SHORT_FIELD_LENGTH  = 250;   // maximum length of a Lyrics 3 v2 short field
  /**
   * The v2 size is stored as 6 ASCII decimal digits, so at most 999999.
   */
  private static final int SIZE_DESCRIPTOR_LENGTH  = 6;     // length of Lyrics 3 v2 size descriptor
  private static final int FIELD_ID_LENGTH = 3;             // length of a Lyrics 3 v2 field ID
  /**
   * Each v2 field's size is 5 ASCII decimal digits, which are parsed by readSizeDescriptor.
   */
  private static final int FIELD_SIZE_LENGTH = 5;           // length of a Lyrics 3 v2 field's size

  // field IDs
  private static final byte[] INDICATOR_FIELD_ID = { 'I','N','D' };
  private static final byte[] LYRICS_FIELD_ID    = { 'L','Y','R' };
  private static final byte[] INFO_FIELD_ID      = { 'I','N','F' };
  private static final byte[] AUTHOR_FIELD_ID    = { 'A','U','T' };
  private static final byte[] EXT_ALBUM_FIELD_ID = { 'E','A','L' };
  private static final byte[] EXT_ARTIST_FIELD_ID = { 'E','A','R' };
  private static final byte[] EXT_TRACK_FIELD_ID = { 'E','T','T' };
  private static final byte[] IMAGE_FIELD_ID     = { 'I','M','G' };
  private static final byte[] CRC_FIELD_ID       = { 'C','R','C' };
  private static final byte[] APPLICATION_FIELD_ID = { 'A','P','P' };

  // template for time stamp pattern in image links
  private static final String TIMESTAMP_PATTERN  = "\\[[0-9][0-9]:[0-9][0-9]\\]";

  // =========================
  // Attribute definitions...
  //

  private long fileOffset = -1;
  private long totalSize;

  private int version;

  private boolean lyricsTextPresent;
  private boolean timestampsPresent;

  private boolean randomSelectionProhibited;

  private String lyricsText;
  private String infoText;
  private String authorName;
  private String extendedAlbumName;
  private String extendedArtistName;
  private String extendedTrackTitle;
  private Integer crc32;
  private String crcText;
  private String generatorApplication;

  /**
   * Both lists stay null until the first entry is added, so callers must handle null as well as
   * empty.
   */
  private ShieldableArrayList<ImageLink> imageLinks;
  private ShieldableArrayList<UnknownField> unknownFields;

  // ==================
  // Constructor(s)...
  //

  /**
   * Constructor. Creates an empty, incomplete tag.
   *   Tags created using this constructor will not denote to have any valid content,
   * until {@link #readFrom(RandomAccessFile)} or {@link #readFrom(DataAccess)} is called.
   */
  public Lyrics3Tag()
    {
    }

  /**
   * Constructor. Creates a tag based on a file. Equivalent to:
   * <pre>
   * Lyrics3Tag lyrics = new Lyrics3Tag();
   * lyrics.readFrom(file);</pre>
   *
   * @param file
   * @throws IOException
   * @throws MP3Exception
   */
  public Lyrics3Tag(File file)
  throws IOException, MP3Exception
    {
    readFrom(file);
    }

  /**
   * Constructor. Creates a tag based on a random access file. Equivalent to:
   * <pre>
   * Lyrics3Tag lyrics = new Lyrics3Tag();
   * lyrics.readFrom(raFile);</pre>
   *
   * @param raFile
   * @throws IOException
   * @throws MP3Exception
   */
  public Lyrics3Tag(RandomAccessFile raFile)
  throws IOException, MP3Exception
    {
    readFrom(raFile);
    }

  /**
   * Constructor. Creates a tag based on a data access. Equivalent to:
   * <pre>
   * Lyrics3Tag lyrics = new Lyrics3Tag();
   * lyrics.readFrom(access)</pre>
   *
   * @param access
   * @throws IOException
   * @throws MP3Exception
   */
  public Lyrics3Tag(DataAccess access)
  throws IOException, MP3Exception
    {
    readFrom(access);
    }

  /**
   * Copy Constructor.
   *
   * @param other
   */
  public Lyrics3Tag(Lyrics3Tag other)
    {
    copyFrom(other);
    }

  // ==============================
  // Duplicatable implementation...
  //

  /**
   * Initializes and returns a deep copy of this object.
   *
   * @return  a clone of this object
   *
   * @see net.brirodor.util.Duplicatable#duplicate()
   */
  public Lyrics3Tag duplicate()
    {
    // The copy constructor copies every field, so the duplicate compares equal to this tag.
    return DuplicateTool.checkDuplicated(this, new Lyrics3Tag(this));
    }

  // ===========================================
  // MP3MetaInfo interface implementation...
  //

  /**
   * Returns the name of this type of meta information's format.
   *
   * @return  the format's name
   *
   * @see net.brirodor.sound.mp3.MP3MetaInfo#getType()
   */
  public final String getType()
    {
    return "Lyrics3";
    }

  /**
   * Returns the offset to the start of the meta info.
   *
   * @return  the offset in the underlying data, or -1 if no data read yet
   *
   * @see net.brirodor.sound.mp3.MP3MetaInfo#getOffsetInFile()
   */
  public final long getOffsetInFile()
    {
    return fileOffset;
    }

  /**
   * Returns the number of bytes associated with this meta info in the underlying data.
   *
   * @return  the number of bytes in the underlying data
   *
   * @see net.brirodor.sound.mp3.MP3MetaInfo#getTotalSizeInFile()
   */
  public final long getTotalSizeInFile()
    {
    return totalSize;
    }

  /**
   * Returns whether data has actually been read into this info.
   *
   * @return  true if valid
   *
   * @see net.brirodor.sound.mp3.MP3MetaInfo#isValid()
   */
  public final boolean isValid()
    {
    return fileOffset >= 0;
    }

  /**
   * Returns whether reconstructing the original data based on this meta data has guaranteed
   * to be byte identical.
   */
  public final boolean isCompliant()
    {
    if (imageLinks != null)
      for (ImageLink link : imageLinks)
        if (!link.isValid())
          return false;
    if (unknownFields != null && unknownFields.size() > 0)
      return false;
    if (crcText != null && crc32 == null)
      return false;

    return true;
    }

  /**
   * Appends a message describing any inconsistency found in this data to the specified list.
   *
   * @param problems
   *
   * @see net.brirodor.sound.mp3.MP3MetaInfo#reportConsistencyProblemsInto(java.util.List)
   */
  public final void reportConsistencyProblemsInto(List<MP3Exception> problems)
    {
    // v1 and v2 lyrics have different limits: 5100 characters for v1, 999999 for a v2 field.
    if (lyricsText != null)
      {
      int maxLength = version == VERSION_1 ? MAX_V1_LYRICS_LENGTH : MAX_V2_FIELD_LENGTH;
      if (lyricsText.length() > maxLength)
        problems.add(new MP3Exception("Lyrics3: lyrics text v." + version + " too long: " + lyricsText.length()));
      }
    if (infoText != null && infoText.length() > MAX_V2_FIELD_LENGTH)
      problems.add(new MP3Exception("Lyrics3: info text too long: " + infoText.length()));

    if (authorName != null && authorName.length() > MAX_SHORT_FIELD_LENGTH)
      problems.add(new MP3Exception("Lyrics3: author too long: " + authorName.length()));
    if (extendedAlbumName != null && extendedAlbumName.length() > MAX_SHORT_FIELD_LENGTH)
      problems.add(new MP3Exception("Lyrics3: album too long: " + extendedAlbumName.length()));
    if (extendedArtistName != null && extendedArtistName.length() > MAX_SHORT_FIELD_LENGTH)
      problems.add(new MP3Exception("Lyrics3: artist too long: " + extendedArtistName.length()));
    if (extendedTrackTitle != null && extendedTrackTitle.length() > MAX_SHORT_FIELD_LENGTH)
      problems.add(new MP3Exception("Lyrics3: title too long: " + extendedTrackTitle.length()));

    if (imageLinks != null)
      for (ImageLink link : imageLinks)
        {
        String descr = link.description;
        if (!link.isValid())
          problems.add(new MP3Exception("Lyrics3: invalid image link: '" + link + "'"));
        else if (descr != null && descr.length() > MAX_SHORT_FIELD_LENGTH)
          problems.add(new MP3Exception("Lyrics3: image link description too long: " + descr.length()));
        }

    if (unknownFields != null && unknownFields.size() > 0)
      for (UnknownField unknownField : unknownFields)
        problems.add(new MP3Exception("Lyrics3: unknown field: " + unknownField));

    if (crcText != null && crc32 == null)
      problems.add(new MP3Exception("Lyrics3: invalid CRC: '" + crcText + "'"));
    }

  /**
   * Appends a message describing any inconsistency of this data with the specified ID3v1 tag
   * to the specified list.
   *
   * @param problems
   * @param id3Tag
   */
  public final void reportConsistencyProblemsInto(List<MP3Exception> problems, ID3v1Tag id3Tag)
    {
    if (id3Tag == null)
      problems.add(new MP3Exception("Lyrics3: missing ID3v1 tag"));
    else
      {
      // Uses a prefix test, because the Lyrics3 value may be longer than the ID3v1 value it
      // extends. An empty or null ID3 value counts as inconsistent whenever the Lyrics3 value is
      // non-empty.
      if (extendedAlbumName != null && extendedAlbumName.length() > 0)
        {
        String id3Album = id3Tag.getAlbum();
        if (id3Album == null || id3Album.length() == 0 || !extendedAlbumName.startsWith(id3Album))
          problems.add(new MP3Exception("Lyrics3: inconsistent album name: ID3: '" + id3Album + "' vs. LYR: '" + extendedAlbumName + "'"));
        }
      if (extendedArtistName != null && extendedArtistName.length() > 0)
        {
        String id3Artist = id3Tag.getArtist();
        if (id3Artist == null || id3Artist.length() == 0 || !extendedArtistName.startsWith(id3Artist))
          problems.add(new MP3Exception("Lyrics3: inconsistent artist name: ID3: '" + id3Artist + "' vs. LYR: '" + extendedArtistName + "'"));
        }
      if (extendedTrackTitle != null && extendedTrackTitle.length() > 0)
        {
        String id3Title = id3Tag.getTitle();
        if (id3Title == null || id3Title.length() == 0 || !extendedTrackTitle.startsWith(id3Title))
          problems.add(new MP3Exception("Lyrics3: inconsistent track title: ID3: '" + id3Title + "' vs. LYR: '" + extendedTrackTitle + "'"));
        }
      }
    }

  // =======================
  // Value Access Methods
  //

  /**
   * Returns the version of the tag (1 or 2).
   */
  public final int getVersion()
    {
    return version;
    }

  /**
   * Returns whether a lyrics text is present, even if empty.
   *
   * @return  the value of the indicator flag
   */
  public final boolean hasLyricsText()
    {
    return lyricsTextPresent;
    }

  /**
   * Returns whether the lyrics are time-stamped.
   *
   * @return  the value of the indicator flag
   */
  public final boolean hasLyricsTimestamps()
    {
    return timestampsPresent;
    }

  /**
   * Returns whether use of the file in random selection is prohibited.
   *
   * @return  the value of the indicator flag
   */
  public final boolean isRandomSelectionProhibited()
    {
    return randomSelectionProhibited;
    }

  /**
   * Returns the lyrics contained in this tag, if any.
   *
   * @return  the lyrics text.
   */
  public final String getLyricsText()
    {
    return lyricsText;
    }

  /**
   * Returns any info text contained in this tag, if any.
   *
   * @return  the info text.
   */
  public final String getInfoText()
    {
    return infoText;
    }

  /**
   * Returns the name of the lyrics' author, if specified.
   *
   * @return  the author"s name
   */
  public final String getAuthorName()
    {
    return authorName;
    }

  /**
   * Returns the album name as contained in the Lyrics3 tag.
   *
   * @return  the album name
   */
  public final String getExtendedAlbumName()
    {
    return extendedAlbumName;
    }

  /**
   * Returns the artist name as contained in the Lyrics3 tag.
   *
   * @return  the artist name
   */
  public final String getExtendedArtistName()
    {
    return extendedArtistName;
    }

  /**
   * Returns the track name as contained in the Lyrics3 tag.
   *
   * @return  the track name
   */
  public final String getExtendedTrackTitle()
    {
    return extendedTrackTitle;
    }

  /**
   * Returns the CRC32 (as an Integer object) as specified.
   * The null value means the CRC is absent or could not be parsed as a hexadecimal number.
   *
   * @return  the CRC32 value
   */
  public final Integer getCRC32()
    {
    return crc32;
    }

  /**
   * Returns the generator application name as specified.
   *
   * @return  the application name
   */
  public final String getGeneratorApplication()
    {
    return generatorApplication;
    }

  /**
   * Returns whether image links are present.
   *
   * @return  true if yes
   */
  public final boolean hasImageLinks()
    {
    return imageLinks != null && imageLinks.size() > 0;
    }

  /**
   * Returns the image links as a list of objects, if found.
   *
   * @return  the list of links, or null if none were found
   */
  public final ReadOnlyList<ImageLink> getImageLinks()
    {
    return imageLinks;
    }

  /**
   * Returns whether any unknown/invalid fields were found.
   */
  public final boolean hasUnknownFields()
    {
    return unknownFields != null && unknownFields.size() > 0;
    }

  /**
   * Returns the unknown fields which were found.
   *
   * @return  a list of unknown fields, or null if none were found
   */
  public final ReadOnlyList<UnknownField> getUnknownFields()
    {
    return unknownFields;
    }

  // ===========================
  // Reading...
  //

  /**
   * Populates this object from the specified file.
   * The start offset of the range to be analyzed is at the very beginning of the file,
   * the end offset is just before any ID3v1 tag at the end of the file.
   * After processing, no references held.
   *
   * @param file  source file to read from
   * @return  true if something could be read, false otherwise
   * @throws IOException
   * @throws MP3Exception
   */
  public final boolean readFrom(File file)
  throws IOException, MP3Exception
    {
    // Cleared before the length check so that a short file leaves the tag invalid rather than
    // keeping old data.
    fileOffset = -1;
    if (file.length() >= MIN_FILE_LENGTH)
      {
      DataAccess access = new DataAccessImplFile(file);
      try { return readFrom(access); }
      finally { access.close(); }
      }
    return false;
    }

  /**
   * Populates this object from the specified random access file.
   * The start offset of the range to be analyzed is at the very beginning of the file,
   * the end offset is just before any ID3v1 tag at the end of the file.
   *
   * @param rFile  source file to read from
   * @return  true if something could be read, false otherwise
   * @throws IOException
   * @throws MP3Exception
   */
  public final boolean readFrom(RandomAccessFile rFile)
  throws IOException, MP3Exception
    {
    fileOffset = -1;
    // Unlike the File overload, this one does not close what it opens, so the caller keeps control
    // of rFile.
    if (rFile.length() >= MIN_FILE_LENGTH)
      return readFrom(new DataAccessImplFile(rFile));
    return false;
    }

  /**
   * Populates this object from the specified data access.
   *
   * @param access
   * @return  true if some data could be found, false if not
   * @throws IOException
   * @throws MP3Exception
   */
  public final boolean readFrom(DataAccess access)
  throws IOException, MP3Exception
    {
    // Clears every field first, so a failed or absent read never mixes with an earlier result.
    reset();

    if (access.getAvailableRange().getLength() >= MIN_FILE_LENGTH)
      {
      // leave out the space of an ID3v1 tag at the end
      long                 end = access.getAvailableRange().getEndOffset() - ID3v1Tag.TAG_TOTAL_SIZE;
      // The tag is searched only up to the 128 bytes reserved for an ID3v1 tag. For a 1000-byte
      // source the range is 0 to 872.
      DataRange tagRange = DataRange.startToEnd(access.getAvailableRange().getStartOffset(), end);

      return readFrom(access, tagRange);
      }
    return false;
    }

  /**
   * Populates this object from the specified data access and region within.
   *
   * @param access
   * @param tagRange
   * @return  true if a tag could be found, false if not
   * @throws IOException
   * @throws MP3Exception
   */
  public final boolean readFrom(
    DataAccess   access,
    DataRange tagRange)
  throws IOException, MP3Exception
    {
    // Every exit from this method sees freshly reset state. fileOffset stays -1 unless a full tag
    // is parsed.
    reset();

    if (tagRange.getLength() >= MIN_DATA_LENGTH)
      {
      long end = tagRange.getEndOffset();

      // check if we have an ending tag at all...
      long    endMarkerStart = end - LYRICS_END_MARKER_LENGTH;
      // Reads the last 9 bytes of the range. They must be exactly "LYRICSEND" for v1 or
      // "LYRICS200" for v2; anything else returns false with no exception.
      byte[] endOfEndMarker = readBytes(access, endMarkerStart, LYRICS_END_MARKER_LENGTH, end);
      if (Arrays.equals(LYRICS_END_MARKER, endOfEndMarker))
        {
        // tag is Lyrics3v1
        long maxStart  = end < MAX_V1_LYRICS_LENGTH ? 0 : end - MAX_V1_LYRICS_LENGTH;
        long dataStart = maxStart;
        // Excludes the end marker. readBytes truncates the request at endMarkerStart, so the
        // marker is never part of the lyrics text.
        byte[] tagData = readBytes(access, dataStart, (int)(end - dataStart - LYRICS_END_MARKER_LENGTH), endMarkerStart);
        if (tagData != null)
          {
          // scan for start of tag
          int beginMarkerOffset = findBeginMarker(tagData);
          if (beginMarkerOffset >= 0)
            {
            // store data...
            lyricsTextPresent = true;
            lyricsText = ID3v1Tag.readString(tagData, beginMarkerOffset+LYRICS_BEGIN_MARKER_LENGTH, tagData.length - beginMarkerOffset - LYRICS_BEGIN_MARKER_LENGTH);
            version = VERSION_1;
            // The tag starts at the begin marker. totalSize covers the marker, the text and the
            // end marker.
            fileOffset = dataStart + beginMarkerOffset;
            totalSize  = end - fileOffset;
            }
          else
            throw new MP3Exception("Lyrics3: corrupt v1 tag: no tag start found within maximum allowed size range");
          }
        else
          throw new MP3Exception("Lyrics3: corrupt v1 tag: not enough data in file");
        }
      else if (Arrays.equals(LYRICS_V2_MARKER, endOfEndMarker))
        {
        // tag is Lyrics3v2
        // pick apart info...
        long v2SizeLoc = endMarkerStart - SIZE_DESCRIPTOR_LENGTH;
        // Zero or a non-numeric value leads to an exception. A tag must at least hold its begin
        // marker.
        int v2Size = readSizeDescriptor(access, v2SizeLoc, SIZE_DESCRIPTOR_LENGTH, endMarkerStart);
        if (v2Size > 0)
          {
          // determine exact tag location...
          long startLoc = v2SizeLoc - v2Size;
          // verify that we see the start tag as well...
          byte[] startOfBeginMarker = readBytes(access, startLoc, LYRICS_BEGIN_MARKER_LENGTH, v2SizeLoc);
          if (startOfBeginMarker != null && startOfBeginMarker.length == LYRICS_BEGIN_MARKER_LENGTH
              && matchesBeginMarker(startOfBeginMarker, 0))
            {
            // we found a valid tag of a size corresponding to that of the start tag
            long currentFieldOffset = startLoc + LYRICS_BEGIN_MARKER_LENGTH;
            // read all fields...
            while (currentFieldOffset < v2SizeLoc)
              {
              // analyze the field...
              byte[] fieldId = readFieldName(access, currentFieldOffset, v2SizeLoc);

              currentFieldOffset += FIELD_ID_LENGTH;

              int numBytes = readFieldSize(access, currentFieldOffset, v2SizeLoc);

              currentFieldOffset += FIELD_SIZE_LENGTH;

              // A size of 0 yields an empty array. This is still applied, so an empty field is
              // recorded as present.
              byte[] fieldData = readFieldContent(access, currentFieldOffset, numBytes, v2SizeLoc);
              currentFieldOffset += numBytes;

              // store data...
              applyField(fieldId, fieldData);
              // onto the next field...
              }
            version = VERSION_2;
            fileOffset = startLoc;
            // Measured to the range end, so this includes the size digits and "LYRICS200".
            totalSize  = end - fileOffset;
            }
          else
            throw new MP3Exception("Lyrics3: corrupt v2 tag: no tag start found around 0x"
              + StringTool.toHexString(startLoc, 4, false) + " as indicated by tag size " + v2Size);
          }
        else
          throw new MP3Exception("Lyrics3: corrupt v2 tag: invalid size");
        }
      }
    return fileOffset >= 0;
    }

  /**
   * Decodes one v2 field into the matching attribute. An ID not known here is kept as an
   * UnknownField so that isCompliant can report it.
   */
  private void applyField(byte[] fieldId, byte[] fieldData)
    {
    boolean isIndicatorField = Arrays.equals(INDICATOR_FIELD_ID, fieldId);
    if (isIndicatorField)
      {
      // decode the indicator flags
      lyricsTextPresent         = fieldData.length > 0 && fieldData[0] == '1';
      timestampsPresent         = fieldData.length > 1 && fieldData[1] == '1';
      randomSelectionProhibited = fieldData.length > 2 && fieldData[2] == '1';
      }
    else
      {
      // read field content as string, since we expect many to be of a text type...
      String content = ID3v1Tag.readString(fieldData, 0, fieldData.length);

      // populate the field
      if (Arrays.equals(LYRICS_FIELD_ID, fieldId))
        {
        // A LYR field marks the text as present even if IND appeared earlier and said otherwise.
        lyricsTextPresent = true;
        lyricsText        = content;
        }
      else if (Arrays.equals(INFO_FIELD_ID, fieldId))
        {
        infoText = content;
        }
      else if (Arrays.equals(AUTHOR_FIELD_ID, fieldId))
        {
        authorName = content;
        }
      else if (Arrays.equals(EXT_ALBUM_FIELD_ID, fieldId))
        {
        extendedAlbumName = content;
        }
      else if (Arrays.equals(EXT_ARTIST_FIELD_ID, fieldId))
        {
        extendedArtistName = content;
        }
      else if (Arrays.equals(EXT_TRACK_FIELD_ID, fieldId))
        {
        extendedTrackTitle = content;
        }
      else if (Arrays.equals(CRC_FIELD_ID, fieldId))
        {
        crcText = content;
        try
          {
          // Parsed as a long so that values above 0x7FFFFFFF fit. Only the low 32 bits are kept,
          // so "FFFFFFFF" becomes -1.
          long crc = Long.parseLong(content, 16);
          crc32 = Integer.valueOf((int)(crc & 0xFFFFFFFFL));
          }
        catch (NumberFormatException ex)
          {
          logger.warn("found invalid CRC: '" + content + "'", ex);
          }
        }
      else if (Arrays.equals(APPLICATION_FIELD_ID, fieldId))
        {
        generatorApplication = content;
        }
      else if (Arrays.equals(IMAGE_FIELD_ID, fieldId))
        {
        int linkCount = 0;
        // One link per non-empty line. Links that are not valid are still stored so the report can
        // list them.
        for (String line : MultiLineTool.parseTextIntoLines(content))
          if (line != null && line.length() > 0)
            {
            // the link parses the line
            ImageLink currentLink = new ImageLink(line);

            if (!currentLink.isValid())
              logger.warn("found invalid image link: '" + line + "'");

            if (imageLinks == null)
              imageLinks = new ShieldableArrayList<ImageLink>();
            imageLinks.add(currentLink);

            linkCount++;
            }
        // A field containing only blank lines leaves imageLinks unchanged, possibly still null.
        if (linkCount == 0)
          logger.warn("found no image links in '" + content + "'");
        }
      else
        {
        // the field is unknown, so we store its ID together with content
        if (unknownFields == null)
          unknownFields = new ShieldableArrayList<UnknownField>();
        // The ID bytes are decoded the same way as the content, so getId() returns the three ID
        // characters as a string.
        unknownFields.add(new UnknownField(ID3v1Tag.readString(fieldId, 0, fieldId.length), content));
        }
      }
    }

  /**
   * Wraps readSizeDescriptor and rejects negative results with an offset in the message.
   */
  private static int readV2Size(
    DataAccess access,
    long       offset,
    long       rangeEnd)
  throws IOException, MP3Exception
    {
    // read size field of Lyrics3v2 start tag...
    int v2Size = readSizeDescriptor(access, offset, SIZE_DESCRIPTOR_LENGTH, rangeEnd);
    if (v2Size >= 0)
      return v2Size;
    else
      throw new MP3Exception("Lyrics3: corrupt v2 tag: invalid tag size at 0x" + StringTool.toHexString(offset, 4, false));
    }

  private static byte[] readFieldName(
    DataAccess access,
    long       offset,
    long       rangeEnd)
  throws IOException, MP3Exception
    {
    byte[] fieldId = readBytes(access, offset, FIELD_ID_LENGTH, rangeEnd);
    // readBytes may return fewer bytes after truncating at rangeEnd, so the length is checked
    // again.
    if (fieldId != null && fieldId.length == FIELD_ID_LENGTH)
      return fieldId;
    else
      throw new MP3Exception("Lyrics3: corrupt v2 tag: invalid field name at 0x" + StringTool.toHexString(offset, 4, false));
    }

  private static int readFieldSize(
    DataAccess access,
    long       offset,
    long       rangeEnd)
  throws IOException, MP3Exception
    {
    int numBytes = readSizeDescriptor(access, offset, FIELD_SIZE_LENGTH, rangeEnd);
    if (numBytes >= 0)
      return numBytes;
    else
      throw new MP3Exception("Lyrics3: corrupt v2 tag: invalid field size at 0x" + StringTool.toHexString(offset, 4, false));
    }

  private static byte[] readFieldContent(
    DataAccess access,
    long       offset,
    int        length,
    long       rangeEnd)
  throws IOException, MP3Exception
    {
    byte[] fieldData = readBytes(access, offset, length, rangeEnd);
    // A length shorter than requested means the field claims more bytes than remain before
    // rangeEnd.
    if (fieldData != null && fieldData.length == length)
      return fieldData;
    else
      throw new MP3Exception("Lyrics3: corrupt v2 tag: truncated field content at 0x" + StringTool.toHexString(offset, 4, false));
    }

  /**
   * Reads `size` ASCII digits and parses them as base 10. A non-numeric value throws instead of
   * returning -1.
   */
  private static int readSizeDescriptor(
    DataAccess access,
    long       offset,
    int        size,
    long       rangeEnd)
  throws IOException, MP3Exception
    {
    int descr = -1;
    byte[] descrBytes = readBytes(access, offset, size, rangeEnd);
    if (descrBytes != null)
      {
      try
        {
        // analyze and decode...
        String stringDescr = new String(descrBytes, charsetName);
        // Integer.parseInt accepts a leading sign, so a descriptor such as "-00001" parses as
        // negative. The callers check the sign.
        try { descr = Integer.parseInt(stringDescr, 10); }
        catch (NumberFormatException ex)
          {
          throw new MP3Exception("Lyrics3: corrupt v2 tag: invalid number in size descriptor: " + stringDescr, ex);
          }
        }
      catch (UnsupportedEncodingException ex)
        {
        throw new MP3Exception("Lyrics3: corrupt v2 tag: invalid number in size descriptor: 0x" + HexTool.encode(descrBytes), ex);
        }
      }
    else
      throw new MP3Exception("Lyrics3: corrupt v2 tag: not enough data for size descriptor at 0x" + StringTool.toHexString(offset, 4, false));

    return descr;
    }

  /**
   * Returns at most numBytes, cut back to end at rangeEnd. Returns null when the offset is
   * negative or the start already lies past rangeEnd.
   */
  private static byte[] readBytes(
    DataAccess access,
    long  offset,
    int   numBytes,
    long  rangeEnd)
  throws IOException
    {
    byte[] data = null;
    // check for sanity...
    // tags claiming too much data must be mis-parsed...
    if (offset + numBytes > rangeEnd)
      {
      // Example: offset 90, 20 bytes requested, rangeEnd 100, so only 10 bytes are read.
      int maxBytes = (int)(rangeEnd - offset);
      if (logger.isWarnEnabled())
        logger.warn("tag wants to exceed its size by " + (numBytes - maxBytes) + " bytes -> truncating it");
      numBytes = maxBytes;
      }

    // After truncation numBytes is negative when offset > rangeEnd, and that case yields null.
    if (offset >= 0 && numBytes >= 0)
      {
      data = new byte[numBytes];
      access.seek(offset);
      // readFully is expected to fill the whole array, so the result always has exactly numBytes
      // bytes.
      access.readFully(data);
      }

    return data;
    }

  // scans the specified data forward and returns the offset of the first position
  // matching the begin marker, or -1 for not found
  private static int findBeginMarker(byte[] data)
    {
    // scan the data...
    int limit = data.length - LYRICS_BEGIN_MARKER_LENGTH;
    if (limit >= 0)
      {
      byte m0 = LYRICS_BEGIN_MARKER[0];
      // Only the first byte is compared before the full match test. limit keeps k + 11 within the
      // array.
      for (int k = 0; k <= limit; k++)
        if (data[k] == m0 && matchesBeginMarker(data, k))
          return k;
      }
    return -1;
    }

  // scans the specified data forward and returns the offset of the first position
  // matching the v1 end marker, or -1 for not found
  private static int findEndMarker(byte[] data)
    {
    // scan the data...
    int limit = data.length - LYRICS_END_MARKER_LENGTH;
    if (limit >= 0)
      {
      byte m0 = LYRICS_END_MARKER[0];
      for (int k = 0; k <= limit; k++)
        if (data[k] == m0 && matchesEndMarker(data, k))
          return k;
      }
    return -1;
    }

  // scans the specified data forward and returns the offset of the first position
  // matching the v2 end marker, or -1 for not found
  private static int findV2Marker(byte[] data)
    {
    // scan the data...
    int limit = data.length - LYRICS_END_MARKER_LENGTH;
    if (limit >= 0)
      {
      byte m0 = LYRICS_V2_MARKER[0];
      for (int k = 0; k <= limit; k++)
        if (data[k] == m0 && matchesV2Marker(data, k))
          return k;
      }
    return -1;
    }

  /**
   * The caller must ensure that offset + 11 <= data.length; no bounds check is made here.
   */
  private static boolean matchesBeginMarker(byte[] data, int offset)
    {
    for (int k = 0; k < LYRICS_BEGIN_MARKER_LENGTH; k++)
      if (data[offset] != LYRICS_BEGIN_MARKER[k])
        return false;
      else
        offset++;
    return true;
    }

  private static boolean matchesEndMarker(byte[] data, int offset)
    {
    for (int k = 0; k < LYRICS_END_MARKER_LENGTH; k++)
      if (data[offset] != LYRICS_END_MARKER[k])
        return false;
      else
        offset++;
    return true;
    }

  private static boolean matchesV2Marker(byte[] data, int offset)
    {
    for (int k = 0; k < LYRICS_END_MARKER_LENGTH; k++)
      if (data[offset] != LYRICS_V2_MARKER[k])
        return false;
      else
        offset++;
    return true;
    }

  // returns -1 if no beginning at all,
  //         1 if a v1 beginning,
  //         2 if a v2 beginning
  private static int classifyTagStart(byte[] buffer, int offset)
    {
    // The marker is matched before the length test. With the 20-byte probe buffer and offset 0
    // there are always 11 + 3 bytes available.
    if (matchesBeginMarker(buffer, offset)                    // check if start is deemed valid...
        && buffer.length >= offset + LYRICS_BEGIN_MARKER_LENGTH + INDICATOR_FIELD_ID.length)
      {
      int k = offset + LYRICS_BEGIN_MARKER_LENGTH;
      for (int f = 0; f < INDICATOR_FIELD_ID.length; f++)
        {
        // The begin marker alone cannot tell the versions apart. Only a v2 tag starts its field
        // list with IND.
        if  (buffer[k] != INDICATOR_FIELD_ID[f])  // no IND follows beginning, so it is a v1 tag...
          return 1;
        k++;
        }
      // IND follows beginning, so it is a v2 tag...
      return 2;
      }
    return -1;
    }

  // returns -1 if no ending at all,
  //         1 if a v1 ending,
  //         2 if a v2 ending
  private static int classifyTagEnd(byte[] buffer, int offset)
    {
    // check the common prefix...
    int k = offset;
    for (int f = 0; f < LYRICS_END_MARKER_PREFIX_LENGTH; f++)
      {
      if  (buffer[k] != LYRICS_END_MARKER[f])
        return -1;
      k++;
      }
    // check if the v1 or v2 suffix...
    if (buffer[k] == LYRICS_END_MARKER[LYRICS_END_MARKER_PREFIX_LENGTH])
      {
      // check the END part...
      k++;
      for (int f = LYRICS_END_MARKER_PREFIX_LENGTH + 1; f < LYRICS_END_MARKER_LENGTH; f++)
        {
        if  (buffer[k] != LYRICS_END_MARKER[f])  // check the END part...
          return -1;
        k++;
        }
      return 1;
      }
    else if (buffer[k] == LYRICS_V2_MARKER[LYRICS_END_MARKER_PREFIX_LENGTH])
      {
      // check the 200 part...
      k++;
      for (int f = LYRICS_END_MARKER_PREFIX_LENGTH + 1; f < LYRICS_END_MARKER_LENGTH; f++)
        {
        if  (buffer[k] != LYRICS_V2_MARKER[f])  // check the 200 part...
          return -1;
        k++;
        }
      return 2;
      }
    return -1;
    }

  /**
   * Restores the state of a fresh instance, so that isValid() is false until a read succeeds.
   */
  private void reset()
    {
    fileOffset = -1;
    totalSize  = 0;

    version = 0;

    lyricsTextPresent         = false;
    timestampsPresent         = false;
    randomSelectionProhibited = false;

    lyricsText          = null;
    infoText            = null;
    authorName          = null;
    extendedAlbumName   = null;
    extendedArtistName  = null;
    extendedTrackTitle  = null;
    crc32               = null;
    crcText             = null;
    generatorApplication = null;

    imageLinks    = null;
    unknownFields = null;
    }

  //--- equality, hashing, descriptions etc. ---

  /**
   * Indicates whether some other object is "equal to" this one in memory.
   * <p>
   * When subclassing, override the template method isEqual() instead, to preserve symmetry.
   *
   * @param obj the reference object with which to compare.
   * @return <code>true</code> if this object is the same as the obj
   * argument; <code>false</code> otherwise.
   * @see #isEqual(Object)
   * @see #hashCode()
   */
  public final boolean equals(Object obj)
    {
    if (obj == this)
      return true;
    else if (obj == null || getClass() != obj.getClass())
      return false;

    return isEqual(obj);
    }

  /**
   * Template method implementing equality checks within descendant classes.
   * <p>
   * It should be called within equals() when overriding only when the obj
   * is fairly asserted to be of the exact same type.
   * It should only be the responsibility of subclasses to implement this
   * method for comparing their custom properties.
   *
   * @return <code>true</code> if this object is the same as the obj
   * argument; <code>false</code> otherwise.
   * @see #equals(Object)
   * @see #hashCode()
   */
  protected boolean isEqual(Object obj)
    {
    Lyrics3Tag lyrics3 = (Lyrics3Tag)obj;

    // totalSize is left out, as in computeHashCode, so the two stay consistent.
    return
        EqualTool.equals(fileOffset,   lyrics3.fileOffset)
      &&       EqualTool.equals(version,       lyrics3.version)
      &&       EqualTool.equals(lyricsTextPresent,         lyrics3.lyricsTextPresent)
      &&       EqualTool.equals(timestampsPresent,         lyrics3.timestampsPresent)
      &&       EqualTool.equals(randomSelectionProhibited, lyrics3.randomSelectionProhibited)
      &&       EqualTool.equals(lyricsText,          lyrics3.lyricsText)
      &&       EqualTool.equals(infoText,            lyrics3.infoText)
      &&       EqualTool.equals(authorName,          lyrics3.authorName)
      &&       EqualTool.equals(extendedAlbumName,   lyrics3.extendedAlbumName)
      &&       EqualTool.equals(extendedArtistName,  lyrics3.extendedArtistName)
      &&       EqualTool.equals(extendedTrackTitle,  lyrics3.extendedTrackTitle)
      &&       EqualTool.equals(crc32,               lyrics3.crc32)
      &&       EqualTool.equals(crcText,             lyrics3.crcText)
      &&       EqualTool.equals(generatorApplication, lyrics3.generatorApplication)
      &&       EqualTool.equals(imageLinks,    lyrics3.imageLinks)
      &&       EqualTool.equals(unknownFields, lyrics3.unknownFields)
    ;
    }

  /**
   * Returns a hash code value for this object.
   *
   * @return a hash code value for this object.
   * @see #equals(Object)
   */
  public final int hashCode()
    {
    // Mixing in the class hash matches the exact-class test in equals.
    return HashTool.combine(getClass().hashCode(), computeHashCode());
    }

  /**
   * Template method for calculating the hashcode of descendant classes.
   * <p>
   * It should be called within hashCode() when overriding only.
   * It should only be the responsibility of subclasses to implement this
   * method for aggregating their custom properties.
   *
   * @return a hash code value for this instance's properties.
   * @see #hashCode()
   * @see #equals(Object)
   */
  protected int computeHashCode()
    {
    return HashTool.combine(new int[] {
      HashTool.compute(fileOffset),
      HashTool.compute(version),
      HashTool.compute(lyricsTextPresent),
      HashTool.compute(timestampsPresent),
      HashTool.compute(randomSelectionProhibited),
      HashTool.compute(lyricsText),
      HashTool.compute(infoText),
      HashTool.compute(authorName),
      HashTool.compute(extendedAlbumName),
      HashTool.compute(extendedArtistName),
      HashTool.compute(extendedTrackTitle),
      HashTool.compute(crc32),
      HashTool.compute(crcText),
      HashTool.compute(generatorApplication),
      HashTool.compute(imageLinks),
      HashTool.compute(unknownFields)
    });
    }

  /**
   * @see net.brirodor.sound.mp3.MP3MetaInfo#dump(java.io.PrintWriter)
   */
  public final void dump(PrintWriter out)
    {
    out.println("Lyrics3 Tag structure:");
    out.println("valid:        " + isValid());
    out.println("offset:       " + StringTool.toHexString(fileOffset, 4, true));
    out.println("compliant:    " + isCompliant());
    out.println("version:      " + version);
    out.println("flags:");
    out.println("- text:       " + lyricsTextPresent);
    out.println("- timestamps: " + timestampsPresent);
    out.println("- random:     " + randomSelectionProhibited);
    out.println("lyrics text:");
    // parseTextIntoLines also receives null texts here.
    for (String line : MultiLineTool.parseTextIntoLines(lyricsText))
      out.println("              \"" + line + "\"");
    out.println("info text:");
    for (String line : MultiLineTool.parseTextIntoLines(infoText))
      out.println("              \"" + line + "\"");
    out.println("CRC-32:       " + crc32);
    out.println("application:  \"" + generatorApplication + "\"");
    out.println("author:       \"" + authorName + "\"");
    out.println("ext. album:   \"" + extendedAlbumName + "\"");
    out.println("ext. artist:  \"" + extendedArtistName + "\"");
    out.println("ext. track:   \"" + extendedTrackTitle + "\"");
    if (hasImageLinks())
      {
      out.println("image links:");
      for (ImageLink link : imageLinks)
        {
        out.println("- file:       \"" + link.getFileName() + "\"");
        out.println("  descr.:     \"" + link.getDescription() + "\"");
        out.println("  time:       \"" + link.getTimestamp() + "\"");
        out.println("  valid:      " + link.isValid());
        }
      }
    else
      out.println("image links:  none");

    if (hasUnknownFields())
      {
      out.println("unknown fields:");
      for (UnknownField field : unknownFields)
        {
        out.println("- id:         \"" + field.getId() + "\"");
        out.println("  text:");
        for (String line : MultiLineTool.parseTextIntoLines(field.getText()))
          out.println("            \"" + line + "\"");
        }
      }
    else
      out.println("unknown:      none");
    out.flush();
    }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString()
    {
    StringBuilder sb = new StringBuilder();
    sb.append("Lyric3v").append(version)
      .append(" offset:").append(fileOffset)
      .append(", lyrics-text:\"").append(lyricsText).append("\"");

    return sb.toString();
    }

  // ================================
  // Internal implementation methods
  //

  private void copyFrom(Lyrics3Tag other)
    {
    fileOffset = other.fileOffset;
    totalSize  = other.totalSize;
    version = other.version;

    lyricsTextPresent         = other.lyricsTextPresent;
    timestampsPresent         = other.timestampsPresent;
    randomSelectionProhibited = other.randomSelectionProhibited;
    lyricsText          = other.lyricsText;
    infoText            = other.infoText;
    authorName          = other.authorName;
    extendedAlbumName   = other.extendedAlbumName;
    extendedArtistName  = other.extendedArtistName;
    extendedTrackTitle  = other.extendedTrackTitle;
    crc32               = other.crc32;
    crcText             = other.crcText;
    generatorApplication = other.generatorApplication;

    // The two lists go through AssignTool, while the strings and the Integer are immutable and are
    // shared directly.
    imageLinks    = AssignTool.assign(imageLinks,    other.imageLinks);
    unknownFields = AssignTool.assign(unknownFields, other.unknownFields);
    }


  /**
   * A detector for an embedded Lyrics3 tag.
   */
  public static final class Detector extends MP3MetaInfoBuilderImplBase
    {
    public static final String NAME = "Lyrics3";

    public static final String NATURE_V1 = "v1Tag";
    public static final String NATURE_V2 = "v2Tag";

    /**
     * Reused by each probe, so one Detector must not be used by several threads at once.
     */
    private final byte[] probeBuffer;

    public Detector()
      {
      super(NAME);
      this.probeBuffer = new byte[MIN_DATA_LENGTH];
      }

    public final boolean isLookAtStartFirst()
      {
      // Tags are searched for at the end of a region first.
      return false;
      }

    protected final DataDescriptor doLocateAtStart(DataAccess access, DataRange tagRegion)
    throws IOException
      {
      long rangeStart   = tagRegion.getStartOffset();
      long    rangeEnd     = tagRegion.getEndOffset();
      long    rangeLength  = rangeEnd - rangeStart;
      boolean    isDebug      = logger.isDebugEnabled();

      if (rangeLength >= MIN_DATA_LENGTH)
        {
        // check if we have a beginning tag at all...
        access.seek(rangeStart);
        access.readFully(probeBuffer);

        int classification = classifyTagStart(probeBuffer, 0);
        if (classification == 1)
          {
          if (isDebug) logger.debug("found start of v1 tag at " + rangeStart);
          // v1 has no length field, so the end marker is searched only within the first 5100 bytes
          // of the range.
          byte[] tagData = readBytes(access, rangeStart, (int)Math.min(rangeLength, MAX_V1_LYRICS_LENGTH), rangeEnd);
          if (tagData != null)
            {
            int endMarkerOffset = findEndMarker(tagData);
            if (endMarkerOffset >= 0)
              {
              DataRange newRegion = DataRange.startToEnd(
                rangeStart,
                rangeStart + endMarkerOffset + LYRICS_END_MARKER_LENGTH
              );
              if (isDebug) logger.debug("=> valid, range: " + newRegion);
              return new DataDescriptor(access, this, NATURE_V1, newRegion);
              }
            else if (isDebug)
              logger.debug("end marker not found for v1 tag");
            }
          else if (isDebug)
            logger.debug("not enough data in v1 tag");
          }
        else if (classification == 2)
          {
          if (isDebug)
            {
            logger.debug("found start of v2 tag at " + rangeStart);
            logger.debug("-> skipping over fields starting at " + (rangeStart + LYRICS_BEGIN_MARKER_LENGTH));
            }
          long currentFieldOffset = rangeStart + LYRICS_BEGIN_MARKER_LENGTH;

          try
            {
            // skip fields until we find the end tag...
            int  tailMarkerMinSize = (LYRICS_END_MARKER_LENGTH + SIZE_DESCRIPTOR_LENGTH);
            // The loop stops once fewer than 6 + 9 bytes remain, since that space is needed for
            // the size digits and "LYRICS200".
            long     maxBytes = rangeEnd - tailMarkerMinSize;
            int      fIdLen   = FIELD_ID_LENGTH;
            int      fSizeLen = FIELD_SIZE_LENGTH;
            // we have to traverse all fields one by one...
            while (currentFieldOffset <= maxBytes)
              {
              byte[] fieldId = readFieldName(access, currentFieldOffset, rangeEnd);
              if (isDebug) logger.debug("testing for field name, read '" + new String(fieldId) + "'");
              // Field IDs are letters, while the size descriptor starts with a digit. A digit here
              // therefore means the fields have ended.
              if (!Character.isDigit((char)fieldId[0]))
                {
                // field id found, so skip it to next field...
                if (isDebug) logger.debug("-> is field");
                currentFieldOffset += fIdLen;
                // read size of current field...
                int fSize = readFieldSize(access, currentFieldOffset, rangeEnd);
                // skip over to next field, taking field length as well as size indicator itself into consideration...
                currentFieldOffset += fSizeLen + fSize;
                if (isDebug) logger.debug("skipping field " + new String(fieldId));
                }
              else
                {
                // not a field, so check if it is the v2 marker we are looking for...
                if (isDebug) logger.debug("-> is not a field");
                byte[] tagTail = readBytes(access, currentFieldOffset, tailMarkerMinSize, rangeEnd);
                if (tagTail != null)
                  {
                  int markerStart = findV2Marker(tagTail);
                  // Within the 15-byte tail, "LYRICS200" must begin right after the 6 size digits.
                  // The size value itself is not checked here.
                  if (markerStart == SIZE_DESCRIPTOR_LENGTH)
                    {
                    // we found the end, so report that range...
                    DataRange newRegion = DataRange.startToEnd(
                      rangeStart,
                      currentFieldOffset + markerStart + LYRICS_END_MARKER_LENGTH
                    );
                    if (isDebug) logger.debug("=> valid, range: " + newRegion);
                    return new DataDescriptor(access, this, NATURE_V2, newRegion);
                    }
                  else
                    {
                    // didn't find marker at expected location, so it cannot be a valid v2 tag...
                    if (isDebug) logger.debug("invalid trailer for v2 tag");
                    // Returns immediately instead of continuing, because a digit after the fields
                    // means there can be no further fields.
                    return null;
                    }
                  }
                else
                  {
                  if (isDebug) logger.debug("not enough data for trailer of v2 tag");
                  return null;
                  }
                }
              }
            if (isDebug) logger.debug("end marker not found for v2 tag");
            }
          catch (MP3Exception ex)
            {
            if (isDebug) logger.debug("invalid format", ex);
            }
          }
        else if (isDebug)
          logger.debug("could not determine version from magic: '" + new String(probeBuffer) + "'");
        }
      else if (isDebug)
        logger.debug("not enough data in range");

      return null;
      }

    protected final DataDescriptor doLocateAtEnd(DataAccess access, DataRange tagRegion)
    throws IOException
      {
      boolean isDebug = logger.isDebugEnabled();

      if (tagRegion.getLength() >= MIN_DATA_LENGTH)
        {
        if (isDebug) logger.debug("looking for tag in " + tagRegion);

        long rangeStart  = tagRegion.getStartOffset();
        long   rangeEnd    = tagRegion.getEndOffset();
        long   rangeLength = rangeEnd - rangeStart;

        // check if we have an ending tag at all...
        access.seek(rangeEnd - MIN_DATA_LENGTH);
        access.readFully(probeBuffer);

        // v1 and v2 are told apart from the end marker alone.
        int classification = classifyTagEnd(probeBuffer, LYRICS_BEGIN_MARKER_LENGTH);
        if (classification == 1)
          {
          if (isDebug) logger.debug("found end of v1 tag at " + rangeEnd);

          // we have to find out our beginning...
          long tagLength = Math.min(rangeLength, MAX_V1_LYRICS_LENGTH);
          long dataStart = rangeEnd - tagLength;
          // Leaves out the trailing "LYRICSEND" so the marker is not searched within it.
          byte[] tagData = readBytes(access, dataStart, (int)(tagLength - LYRICS_END_MARKER_LENGTH), rangeEnd);
          if (tagData != null)
            {
            int beginMarkerOffset = findBeginMarker(tagData);
            if (beginMarkerOffset >= 0)
              {
              DataRange newRegion = DataRange.startToEnd(
                dataStart + beginMarkerOffset,
                rangeEnd
              );
              if (isDebug) logger.debug("=> valid, range: " + newRegion);
              return new DataDescriptor(access, this, NATURE_V1, newRegion);
              }
            else if (isDebug)
              logger.debug("start marker not found for v1 tag");
            }
          else if (isDebug)
            logger.debug("not enough data in v1 tag");
          }
        else if (classification == 2)
          {
          if (isDebug) logger.debug("found end of v2 tag at " + rangeEnd);
          try
            {
            // we have to read the size information to find out our begin...
            // get the size descriptor string and parse it into a number...
            String sizeDescrString = new String(probeBuffer, LYRICS_BEGIN_MARKER_LENGTH - SIZE_DESCRIPTOR_LENGTH, SIZE_DESCRIPTOR_LENGTH, charsetName);
            Integer sizeDescr = Integer.parseInt(sizeDescrString);

            if (sizeDescr > 0)
              {
              // calculate start of tag, making sure we don't exceed beyond the range's beginning...
              long tagStart = rangeEnd - LYRICS_END_MARKER_LENGTH - SIZE_DESCRIPTOR_LENGTH - sizeDescr;
              // Only the position is checked. doBuildInfo verifies that the begin marker is
              // actually there.
              if (tagStart >= rangeStart)
                {
                DataRange newRegion = DataRange.startToEnd(tagStart, rangeEnd);
                if (isDebug) logger.debug("=> valid, range: " + newRegion);
                return new DataDescriptor(access, this, NATURE_V2, newRegion);
                }
              else if (isDebug)
                logger.debug("invalid tag begin");
              }
            else if (isDebug)
              logger.debug("unsupported size in v2 tag");
            }
          catch (NumberFormatException ex)
            {
            if (isDebug) logger.debug("invalid format", ex);
            }
          catch (UnsupportedEncodingException ex)
            {
            if (isDebug) logger.debug("invalid format", ex);
            }
          }
        else if (isDebug)
          logger.debug("could not determine version from magic: '" + new String(probeBuffer) + "'");
        }
      else if (isDebug)
        logger.debug("not enough data in range");

      return null;
      }

    protected final MP3MetaInfo doBuildInfo(DataDescriptor info)
    throws IOException, MP3Exception
      {
      Lyrics3Tag lyrics3 = new Lyrics3Tag();

      // The boolean result is not needed: a failed parse either throws or leaves the returned tag
      // with isValid() false.
      lyrics3.readFrom(info.getDataAccess(), info.getDataRange());

      return lyrics3;
      }
    }


  /**
   * A class representing a link to an image in a Lyrics3v2 container.
   */
  public static final class ImageLink
    implements Duplicatable<ImageLink>
    {
    private final String fileName;
    private final String description;
    private final String timestamp;

    /**
     * Full constructor.
     * Note that the system does not check if the link is well-formed or not.
     *
     * @param definition  the definition of this link
     */
    public ImageLink(String definition)
      {
      // pick link definition apart if necessary...
      String[] parts = definition.split("\\|\\|", 3);
      fileName       = parts.length > 0 ? parts[0] : null;
      description = parts.length > 1 ? parts[1] : null;
      timestamp      = parts.length > 2 ? parts[2] : null;
      }

    /**
     * Copy constructor.
     *
     * @param other  the other instance to take the attribute values from
     */
    public ImageLink(ImageLink other)
      {
      fileName    = other.fileName;
      description = other.description;
      timestamp   = other.timestamp;
      }

    /**
     * @see net.brirodor.util.Duplicatable#duplicate()
     */
    public ImageLink duplicate()
      {
      return DuplicateTool.checkDuplicated(this, new ImageLink(this));
      }

    /**
     * Returns whether this link is valid.
     * Valid means that the file name is specified, and the timestamp is either specified
     * and of the correct format, or not specified at all.
     *
     * @return  true if valid, false if not
     */
    public final boolean isValid()
      {
      // The description is never checked. An empty or null file name makes the link invalid.
      return
            !ArgumentTool.isNullOrEmpty(fileName)
        && (timestamp == null || timestamp.matches(TIMESTAMP_PATTERN));
      }

    /**
     * Returns the image file's name.
     */
    public final String getFileName()
      {
      return fileName;
      }

    /**
     * Returns the image's description text.
     */
    public final String getDescription()
      {
      return description;
      }

    /**
     * Returns the timestamp specified.
     *
     * @return  the timestamp
     */
    public final String getTimestamp()
      {
      return timestamp;
      }

    // --- equality, hashing, toString ---

    /**
     * Indicates whether some other object is "equal to" this one.
     */
    public final boolean equals(Object obj)
      {
      if (obj == this)
        return true;
      else if (obj == null || getClass() != obj.getClass())
        return false;

      return isEqual(obj);
      }

    /**
     * Template method implementing equality checks within descendant classes.
     *
     * @see #equals(Object)
     */
    protected boolean isEqual(Object obj)
      {
      ImageLink other = (ImageLink)obj;
      return
          EqualTool.equals(fileName,    other.fileName)
        && EqualTool.equals(description, other.description)
        && EqualTool.equals(timestamp,   other.timestamp)
      ;
      }

    /**
     * Returns a hash code value for this object.
     *
     * @see #equals(Object)
     */
    public final int hashCode()
      {
      return HashTool.combine(getClass().hashCode(), computeHashCode());
      }

    /**
     * Template method for calculating the hashcode of descendant classes.
     *
     * @see #hashCode()
     * @see #equals(Object)
     */
    protected int computeHashCode()
      {
      return HashTool.combine(new int[] {
        HashTool.compute(fileName),
        HashTool.compute(description),
        HashTool.compute(timestamp)
      });
      }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
      {
      // StringBuilder needs a non-null fileName, and split always supplies one at index 0.
      StringBuilder buffer = new StringBuilder(fileName);
      if (description != null)
        buffer.append(" ('").append(description).append("')");
      if (timestamp != null)
        buffer.append(" @ ").append(timestamp);

      return buffer.toString();
      }
    }

  /**
   * A small helper class encapsulating an unknown field of a Lyrics 3 tag.
   */
  public static final class UnknownField
    implements Duplicatable<UnknownField>
    {
    private final String id;
    private final String text;

    /**
     * Full constructor.
     *
     * @param id  id of the field
     * @param text  text of the field
     */
    public UnknownField(String id, String text)
      {
      this.id   = id;
      this.text = text;
      }

    /**
     * Copy constructor.
     *
     * @param other  the other instance to copy the attribute values from
     */
    public UnknownField(UnknownField other)
      {
      id   = other.id;
      text = other.text;
      }

    /**
     * @see net.brirodor.util.Duplicatable#duplicate()
     */
    public UnknownField duplicate()
      {
      return DuplicateTool.checkDuplicated(this, new UnknownField(this));
      }

    /**
     * Returns the field's ID as specified.
     */
    public final String getId()
      {
      return id;
      }

    /**
     * Returns the field's text as specified.
     */
    public final String getText()
      {
      return text;
      }

    // --- equality, hashing, toString ---

    /**
     * Indicates whether some other object is "equal to" this one.
     */
    public final boolean equals(Object obj)
      {
      if (obj == this)
        return true;
      else if (obj == null || getClass() != obj.getClass())
        return false;

      return isEqual(obj);
      }

    /**
     * Template method implementing equality checks within descendant classes.
     *
     * @see #equals(Object)
     */
    protected boolean isEqual(Object obj)
      {
      UnknownField other = (UnknownField)obj;
      return
          EqualTool.equals(id,    other.id)
        && EqualTool.equals(text, other.text)
      ;
      }

    /**
     * Returns a hash code value for this object.
     *
     * @see #equals(Object)
     */
    public final int hashCode()
      {
      return HashTool.combine(getClass().hashCode(), computeHashCode());
      }

    /**
     * Template method for calculating the hashcode of descendant classes.
     *
     * @see #hashCode()
     * @see #equals(Object)
     */
    protected int computeHashCode()
      {
      return HashTool.combine(
        HashTool.compute(id),
        HashTool.compute(text)
      );
      }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
      {
      StringBuilder buffer = new StringBuilder("'");
      buffer.append(id).append("': \"").append(text).append("\"");

      return buffer.toString();
      }
    }

}
