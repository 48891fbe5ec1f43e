package net.brirodor.sound.mp3;

import java.io.DataOutput;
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
import net.brirodor.util.ASCIITool;
import net.brirodor.util.Assignable;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.StringTool;
import net.brirodor.util.validation.ValidationInfoImpl;

/**
 * ID3v1 meta information
 */
public final class ID3v1Tag implements MP3MetaInfo, Assignable<ID3v1Tag>, Duplicatable<ID3v1Tag>
{
  // ===========================================================================
  //                                     Constants
  // ===========================================================================

  /** Constant for the total tag size in bytes. */
  public static final int TAG_TOTAL_SIZE = 128;

  /** Constant for the maximum field length for titles. */
  public static final int TITLE_MAX_SIZE = 30;

  /** Constant for the maximum field length for artists. */
  public static final int ARTIST_MAX_SIZE = 30;

  /** Constant for the maximum field length for albums. */
  public static final int ALBUM_MAX_SIZE = 30;

  /** Constant for the maximum field length for years. */
  public static final int YEAR_MAX_SIZE = 4;

  /** Constant for the maximum field length for comments in version 1.0. */
  public static final int COMMENT_MAX_SIZE_V1_0 = 30;

  /** Constant for the maximum field length for comments in version 1.1. */
  public static final int COMMENT_MAX_SIZE_V1_1 = 28;

  /** Constant for the minimum genre id. */
  public static final int GENRE_MIN = 0x00;

  /** Constant for the maximum genre id.  Note that the genre id is only byte-sized. */
  public static final int GENRE_MAX = 0xff;

  /** Constant for the minimum track number (valid are 1..255). */
  public static final int TRACK_MIN = 1;

  /** Constant for the maximum track number (valid are 1..255). */
  public static final int TRACK_MAX = 255;

  private static final byte[] EMPTY_BYTES = new byte[0];

  private static final String CHARSET_LATIN1 = "ISO-8859-1";

  /**
   * The three header bytes are ASCII "TAG", which must start the last 128 bytes of the file.
   */
  private static final byte[] TAG_HEADER = new byte[] { 0x54, 0x41, 0x47 };

  private static final int TAG_HEADER_SIZE = TAG_HEADER.length;

  private static final int TITLE_OFFSET = TAG_HEADER_SIZE;

  private static final int ARTIST_OFFSET = TITLE_OFFSET + TITLE_MAX_SIZE;

  private static final int ALBUM_OFFSET = ARTIST_OFFSET + ARTIST_MAX_SIZE;

  private static final int YEAR_OFFSET = ALBUM_OFFSET + ALBUM_MAX_SIZE;

  private static final int COMMENT_OFFSET = YEAR_OFFSET + YEAR_MAX_SIZE;

  private static final int TRACK_SEPARATOR_SIZE = 1;

  /**
   * Track offset is 97 + 28 + 1 = 126; the one byte at 125 is the zero separator that marks a v1.1
   * tag.
   */
  private static final int TRACK_OFFSET = COMMENT_OFFSET + COMMENT_MAX_SIZE_V1_1 + TRACK_SEPARATOR_SIZE;

  private static final int TRACK_NUMBER_SIZE = 1;

  /**
   * Genre offset is 126 + 1 = 127, the last byte of the 128-byte tag.
   */
  private static final int GENRE_OFFSET = TRACK_OFFSET + TRACK_NUMBER_SIZE;


  // ===========================================================================
  //                                     Fields
  // ===========================================================================

  private long offsetInFile = -1L;

  private String title;

  private String artist;

  private String album;

  private String year;

  private String comment;

  private int genreId;

  private int track;



  // ===========================================================================
  //                                     Constructors
  // ===========================================================================


  /**
   * Construct empty tag.
   */
  public ID3v1Tag()
  {
  }


  /**
   * Construct by extracting data from given file.
   * @param argFile
   * @throws IOException
   */
  public ID3v1Tag(final File argFile) throws IOException
  {
    this.readFrom(argFile);
  }

  /**
   * Construct by extracting data from given file.
   * @param argFile
   * @throws IOException
   */
  public ID3v1Tag(final RandomAccessFile argFile) throws IOException
  {
    this.readFrom(argFile);
  }

  /**
   * Construct by extracting data from given data access.
   * @param argDataAccess
   * @throws IOException
   */
  public ID3v1Tag(final DataAccess argDataAccess) throws IOException
  {
    this.readFrom(argDataAccess);
  }


  /**
   * Construct by extracting data from given data access at given file offset.
   * @param argDataAccess
   * @param argOffsetInFile
   * @throws IOException
   */
  public ID3v1Tag(final DataAccess argDataAccess, final long argOffsetInFile) throws IOException
  {
    this.readFrom(argDataAccess, argOffsetInFile);
  }

  /**
   * Construct as copy of the given ID3 tag.
   * @param argOther
   */
  public ID3v1Tag(final ID3v1Tag argOther)
  {
    this.copyFrom(argOther);
  }


  // ===========================================================================
  //                                     Methods
  // ===========================================================================



  public ID3v1Tag duplicate()
  {
    return DuplicateTool.checkDuplicated(this, new ID3v1Tag(this));
  }


  public final String getType()
  {
    return "ID3v1";
  }


  public final long getOffsetInFile()
  {
    return this.offsetInFile;
  }


  public final long getTotalSizeInFile()
  {
    return TAG_TOTAL_SIZE;
  }


  public final boolean isValid()
  {
    return offsetInFile >= 0;
  }


  /**
   * Get the tag specification derived from the track number.
   * @return version 1.0 for track 0, version 1.1 for track 1..255, null otherwise
   */
  public final ID3v1Spec getSpec()
  {
    // Track 0 means v1.0; values outside 0..255 give null because they cannot be stored in the one
    // track byte.
    if (this.track == 0)
    {
      return ID3v1Spec.V1_0;
    }
    if (this.track > 0 && this.track <= TRACK_MAX)
    {
      return ID3v1Spec.V1_1;
    }
    return null;
  }


  /**
   * Test if this tag is version 1.1.
   * @return true if version is 1.1, false if version is 1.0
   */
  public final boolean isVersion11()
  {
    return this.track > 0;
  }


  /**
   * Test for an original (non-extended) genre and a four digit year.
   * @return true if compliant
   */
  public final boolean isCompliant()
  {
    // Ids 0..79 are taken here as the original genre set; a year counts only when it is exactly
    // four ASCII digits.
    return this.genreId >= GENRE_MIN && this.genreId <= 79
        && this.year != null && this.year.length() == 4 && ASCIITool.isNumeric(this.year);
  }


  public final void reportConsistencyProblemsInto(final List<MP3Exception> argExceptions)
  {
    if (this.title != null && this.title.length() > TITLE_MAX_SIZE)
    {
      argExceptions.add(new MP3Exception("ID3v1: title too long: '" + this.title + "'"));
    }
    if (this.artist != null && this.artist.length() > ARTIST_MAX_SIZE)
    {
      argExceptions.add(new MP3Exception("ID3v1: artist too long: '" + this.artist + "'"));
    }
    if (this.album != null && this.album.length() > ALBUM_MAX_SIZE)
    {
      argExceptions.add(new MP3Exception("ID3v1: album too long: '" + this.album + "'"));
    }
    if (this.year != null && this.year.length() > 0)
    {
      if (this.year.length() != 4 || !ASCIITool.isNumeric(this.year))
      {
        argExceptions.add(new MP3Exception("ID3v1: invalid year: '" + this.year + "'"));
      }
    }
    if (this.comment != null)
    {
      // The comment limit depends on the track field: 28 bytes when a track is set, 30 otherwise.
      int commentMaxSize = (this.track > 0) ? COMMENT_MAX_SIZE_V1_1 : COMMENT_MAX_SIZE_V1_0;
      if (this.comment.length() > commentMaxSize)
      {
        argExceptions.add(new MP3Exception("ID3v1: comment too long: '" + this.comment + "'"));
      }
    }
    if (this.genreId < GENRE_MIN || this.genreId > GENRE_MAX)
    {
      argExceptions.add(new MP3Exception("ID3v1: invalid genre id: " + this.genreId));
    }
    else if (this.genreId > 147)
    {
      // 255 is the customary "no genre" value
      if (this.genreId != GENRE_MAX)
      {
        argExceptions.add(new MP3Exception("ID3v1: unknown genre id: " + this.genreId));
      }
    }
    if (this.track < 0 || this.track > TRACK_MAX)
    {
      argExceptions.add(new MP3Exception("ID3v1: invalid track number: " + this.track));
    }
  }


  public final int getSize()
  {
    return this.offsetInFile >= 0 ? TAG_TOTAL_SIZE : 0;
  }


  /**
   * @return the title
   */
  public final String getTitle()
  {
    return this.title;
  }


  /**
   * @param argTitle the title to set
   */
  public final void setTitle(final String argTitle)
  {
    this.title = argTitle;
  }


  /**
   * @return the artist
   */
  public final String getArtist()
  {
    return this.artist;
  }


  /**
   * @param argArtist the artist to set
   */
  public final void setArtist(final String argArtist)
  {
    this.artist = argArtist;
  }


  /**
   * @return the album
   */
  public final String getAlbum()
  {
    return this.album;
  }


  /**
   * @param argAlbum the album to set
   */
  public final void setAlbum(final String argAlbum)
  {
    this.album = argAlbum;
  }


  /**
   * @return the year
   */
  public final String getYear()
  {
    return this.year;
  }


  /**
   * @param argYear the year to set
   */
  public final void setYear(final String argYear)
  {
    this.year = argYear;
  }


  /**
   * @return the comment
   */
  public final String getComment()
  {
    return this.comment;
  }


  /**
   * @param argComment the comment to set
   */
  public final void setComment(final String argComment)
  {
    this.comment = argComment;
  }

  /**
   * @return the track
   */
  public final int getTrack()
  {
    return this.track;
  }


  /**
   * @param argTrack the track to set
   */
  public final void setTrack(final int argTrack)
  {
    this.track = argTrack;
  }


  /**
   * @return the genreId
   */
  public final int getGenreId()
  {
    return this.genreId;
  }


  /**
   * @param argGenreId the genreId to set
   */
  public final void setGenreId(final int argGenreId)
  {
    this.genreId = argGenreId;
  }


  public final String getGenreName()
  {
    String vResult = ID3v1GenreTable.getGenreName(this.genreId);
    if (vResult == null)
    {
      vResult = Integer.toString(this.genreId);
    }
    return vResult;
  }

  /**
   * Set genre id from given name of genre or from a numeric genre id.
   * @param argGenreName the genre name to set
   * @return true if a match was found, false if none matched
   */
  public final boolean setGenreName(final String argGenreName)
  {
    boolean vResult;

    int vGenreId = ID3v1GenreTable.getGenreId(argGenreName);
    // A name found in the genre table wins over parsing the text as a number.
    if (vGenreId != -1)
    {
      this.genreId = vGenreId;
      vResult = true;
    }
    else
    {
      try
      {
        vGenreId = Integer.parseInt(argGenreName);
        this.setGenreId(vGenreId);
        // Any parsed integer is stored, even outside 0..255, and the result is true for it.
        vResult = this.genreId == vGenreId;
      }
      catch (final NumberFormatException vExcpt)
      {
        vResult = false;
      }
    }
    return vResult;
  }


  /**
   * Simple check if other tag has the same content.
   * @param argOther
   * @return true if same content, false if not
   */
  public final boolean hasSameContentAs(final ID3v1Tag argOther)
  {
    try
    {
      this.checkSameContentAs(argOther);
      return true;
    }
    catch (MP3Exception vExcpt)
    {
      return false;
    }
  }


  /**
   * Check if other tag has the same content, throw exception if not.
   * @param argOther
   * @throws MP3Exception
   */
  public final void checkSameContentAs(final ID3v1Tag argOther) throws MP3Exception
  {
    if (argOther == this)
    {
      // a tag always has the same content as itself
      return;
    }
    else if (argOther == null)
    {
      throw new MP3Exception("other tag is null");
    }
    else if (!EqualTool.equals(this.title, argOther.title))
    {
      throw new MP3Exception("different title: '" + this.title + "' != '" + argOther.title + "'");
    }
    else if (!EqualTool.equals(this.artist, argOther.artist))
    {
      throw new MP3Exception("different artist: '" + this.artist + "' != '" + argOther.artist + "'");
    }
    else if (!EqualTool.equals(this.album, argOther.album))
    {
      throw new MP3Exception("different album: '" + this.album + "' != '" + argOther.album + "'");
    }
    else if (!EqualTool.equals(this.year, argOther.year))
    {
      throw new MP3Exception("different year: '" + this.year + "' != '" + argOther.year + "'");
    }
    else if (!EqualTool.equals(this.comment, argOther.comment))
    {
      throw new MP3Exception("different comment: '" + this.comment + "' != '" + argOther.comment + "'");
    }
    else if (!EqualTool.equals(this.genreId, argOther.genreId))
    {
      throw new MP3Exception("different genre: '" + this.genreId + "' != '" + argOther.genreId + "'");
    }
    else if (!EqualTool.equals(this.track, argOther.track))
    {
      throw new MP3Exception("different track: '" + this.track + "' != '" + argOther.track + "'");
    }
  }


  public final boolean reportContentDifferences(final ID3v1Tag argOther, final ValidationInfoImpl argReport)
  {
    // The return value says whether this call added report items, found by comparing the item
    // count before and after.
    final int vReportItemCountBefore = argReport.getItems().size();
    if (argOther != this)
    {
      argReport.pushContext("ID3v1");
      final Class vClass = ID3v1Tag.class;
      if (argOther == null)
      {
        argReport.add(vClass, "null_arg", new Object[] {});
      }
      else
      {
        if (!EqualTool.equals(this.title, argOther.title))
        {
          argReport.add(vClass, "different_title", new Object[] { this.title, argOther.title });
        }
        if (!EqualTool.equals(this.artist, argOther.artist))
        {
          argReport.add(vClass, "different_artist", new Object[] { this.artist, argOther.artist });
        }
        if (!EqualTool.equals(this.album, argOther.album))
        {
          argReport.add(vClass, "different_album", new Object[] { this.album, argOther.album });
        }
        if (!EqualTool.equals(this.year, argOther.year))
        {
          argReport.add(vClass, "different_year", new Object[] { this.year, argOther.year });
        }
        if (!EqualTool.equals(this.comment, argOther.comment))
        {
          argReport.add(vClass, "different_comment", new Object[] { this.comment, argOther.comment });
        }
        if (!EqualTool.equals(this.genreId, argOther.genreId))
        {
          argReport.add(vClass, "different_genre", new Object[] { this.genreId, argOther.genreId });
        }
        if (!EqualTool.equals(this.track, argOther.track))
        {
          argReport.add(vClass, "different_track", new Object[] { this.track, argOther.track });
        }
      }
      argReport.popContext();
    }
    return vReportItemCountBefore < argReport.getItems().size();
  }


  /**
   * Read ID3v1 info from given file, if any.
   * @param argFile
   * @return true if a valid tag was read
   * @exception java.io.IOException
   */
  public final boolean readFrom(final File argFile) throws IOException
  {
    this.offsetInFile = -1;
    // Files shorter than 128 bytes cannot hold a tag, so no file is opened for them.
    if (argFile.length() >= TAG_TOTAL_SIZE)
    {
      final RandomAccessFile vAccess = new RandomAccessFile(argFile, "r");
      try
      {
        return this.readFrom(vAccess);
      }
      finally
      {
        vAccess.close();
      }
    }
    return false;
  }


  /**
   * Read ID3v1 info from given random access file, if any.
   * @param argAccess
   * @return true if a valid tag was read
   * @exception java.io.IOException
   */
  public final boolean readFrom(final RandomAccessFile argAccess) throws IOException
  {
    this.offsetInFile = -1;
    if (argAccess.length() >= TAG_TOTAL_SIZE)
    {
      final long vOffset = argAccess.length() - TAG_TOTAL_SIZE;
      return this.readFrom(new DataAccessImplFile(argAccess), vOffset);
    }
    return false;
  }


  /**
   * Read ID3v1 info from given data access, if any.
   * @param argDataAccess
   * @return true if a valid tag was read
   * @exception java.io.IOException
   */
  public final boolean readFrom(final DataAccess argDataAccess) throws IOException
  {
    this.offsetInFile = -1;
    if (argDataAccess.getAvailableRange().getLength() >= TAG_TOTAL_SIZE)
    {
      // The tag is looked for in the last 128 bytes of the available range.
      return this.readFrom(argDataAccess, argDataAccess.getAvailableRange().getEndOffset() - TAG_TOTAL_SIZE);
    }
    return false;
  }


  /**
   * Read ID3v1 info from given data access at the given offset, if any.
   * @param argDataAccess
   * @param argCurOffset
   * @return true if a valid tag was read
   * @exception java.io.IOException
   */ 
  public final boolean readFrom(final DataAccess argDataAccess, final long argCurOffset) throws IOException
  {
    if (argCurOffset < 0)
    {
      // Negative offsets are rejected before seeking.
      throw new IllegalArgumentException("pnCurOffset must be >= 0 but is " + argCurOffset);
    }
    argDataAccess.seek(argCurOffset);
    // The offset is cleared before reading, so a readFully failure or a missing header leaves the
    // tag marked invalid.
    this.offsetInFile = -1;
    final byte[] vBuffer = new byte[TAG_TOTAL_SIZE];
    argDataAccess.readFully(vBuffer);
    if (hasTagHeader(vBuffer))
    {
      this.title = readString(vBuffer, TITLE_OFFSET, TITLE_MAX_SIZE);
      this.artist = readString(vBuffer, ARTIST_OFFSET, ARTIST_MAX_SIZE);
      this.album = readString(vBuffer, ALBUM_OFFSET, ALBUM_MAX_SIZE);
      this.year = readString(vBuffer, YEAR_OFFSET, YEAR_MAX_SIZE);
      // A v1.1 tag is recognised only when the byte before the track byte is zero and the track
      // byte itself is non-zero; with offsets 3+30+30+30+4 = 97 for the comment, that is byte 125
      // zero and byte 126 non-zero. A zero track byte falls back to a 30-byte v1.0 comment, so
      // track 0 can never be read back as v1.1.
      if (vBuffer[TRACK_OFFSET - 1] == (byte)0 && vBuffer[TRACK_OFFSET] != (byte)0)
      {
        this.comment = readString(vBuffer, COMMENT_OFFSET, COMMENT_MAX_SIZE_V1_1);
        // Masking with 0xff turns the signed byte into 0..255, so a stored 200 is read as 200 and
        // not as -56.
        this.track = vBuffer[TRACK_OFFSET] & 0xff;
      }
      else
      {
        this.comment = readString(vBuffer, COMMENT_OFFSET, COMMENT_MAX_SIZE_V1_0);
        this.track = 0;
      }
      // The genre byte is masked the same way, so genreId after reading is always 0..255, with 255
      // kept as read.
      this.genreId = vBuffer[GENRE_OFFSET] & 0xff;
      
      // The offset is set last so that a missing header leaves it at -1 and the method returns
      // false, while the text fields keep whatever values they held before the call.
      this.offsetInFile = argCurOffset;
    }
    return this.offsetInFile >= 0;
  }


  static String readString(final byte[] argData, final int argOffset, final int argMaxLength)
  {
    int vLength = argMaxLength;
    // The field ends at the first zero byte; with no zero byte, all argMaxLength bytes are used.
    for (int eChar = 0; eChar < argMaxLength; ++eChar)
    {
      if (argData[argOffset + eChar] == (byte)0)
      {
        vLength = eChar;
        break;
      }
    }
    String vResult = null;
    try
    {
      // first try UTF-8 and compare again
      vResult = new String(argData, argOffset, vLength, "UTF-8");
      final byte[] vBytes = vResult.getBytes("UTF-8");
      if (vBytes.length == vLength)
      {
			  int vOffset = argOffset;
			  for (int eChar = 0; eChar < vLength; ++eChar, ++vOffset)
			  {
			    if (argData[vOffset] != vBytes[eChar])
			    {
			      // not valid against UTF-8 !
			      vResult = null;
			      break;
			    }
			  }
      }
      else
      {
        vResult = null;
      }
    }
    catch (UnsupportedEncodingException vExcpt)
    {
      // should never happen
    }
    if (vResult == null)
    {
      try
      {
        // Latin-1 maps every byte to a character, so this decode never rejects input.
        vResult = new String(argData, argOffset, vLength, CHARSET_LATIN1);
      }
      catch (final UnsupportedEncodingException vExcpt)
      {
        // should never happen
      }
    }
    if (vResult == null)
    {
      vResult = new String(argData, argOffset, vLength);
    }
    // Trimming removes the space padding many writers use in place of zero bytes, so an all-space
    // field reads back as the empty string.
    return vResult.trim();
  }


  private static boolean hasTagHeader(final byte[] nData)
  {
    return nData[0] == TAG_HEADER[0] && nData[1] == TAG_HEADER[1] && nData[2] == TAG_HEADER[2];
  }


  /**
   * Write this ID3v1 tag into given file.
   * If the original tag was version 1.1 this tag will be version 1.1
   * if track is 1..255 or version 1.0 otherwise.
   * Will write description strings 
   * properly trunctated at the given limit for the tag version.
   * @param argFile
   * @exception java.io.IOException
   */
  public final void writeTo(final File argFile) throws IOException
  {
    this.writeTo(argFile, false);
  }


  /**
   * Write this ID3v1 tag into given file.
   * If the original tag was version 1.1 this tag will be version 1.1
   * if track is 1..255 or version 1.0 otherwise.
   * Will write description strings 
   * properly trunctated at the given limit for the tag version.
   * @param argFile
   * @param argWriteAsV10
   * @exception java.io.IOException
   */
  public final void writeTo(final File argFile, final boolean argWriteAsV10) throws IOException
  {
    final RandomAccessFile vFileAccess = new RandomAccessFile(argFile, "rw");
    try
    {
      this.writeTo(vFileAccess, argWriteAsV10);
    }
    finally
    {
      vFileAccess.close();
    }
  }


  /**
   * Write this ID3v1 tag into given file.
   * If the original tag was version 1.1 this tag will be version 1.1
   * if track is 1..255 or version 1.0 otherwise.
   * Will write description strings 
   * properly trunctated at the given limit for the tag version.
   * @param argFileAccess
   * @exception java.io.IOException
   */
  public final void writeTo(final RandomAccessFile argFileAccess) throws IOException
  {
    this.writeTo(argFileAccess, false);
  }


  /**
   * Write this ID3v1 tag into given file.
   * If the original tag was version 1.1 this tag will be version 1.1
   * if track is 1..255 or version 1.0 otherwise.
   * Will write description strings 
   * properly trunctated at the given limit for the tag version.
   * @param argFileAccess
   * @param argWriteAsV10
   * @exception java.io.IOException
   */
  public final void writeTo(final RandomAccessFile argFileAccess, final boolean argWriteAsV10) throws IOException
  {
    boolean vAlreadyHasTag = false;
    final long vFileSize = argFileAccess.length();
    if (vFileSize >= TAG_TOTAL_SIZE)
    {
      // Only the three header bytes are read to decide whether an existing tag is overwritten.
      argFileAccess.seek(vFileSize - TAG_TOTAL_SIZE);
      final byte[] vHead = new byte[TAG_HEADER.length];
      argFileAccess.readFully(vHead);
      vAlreadyHasTag = hasTagHeader(vHead);
    }
    if (vAlreadyHasTag)
    {
      // An existing tag is overwritten in place, so the file length stays the same.
      argFileAccess.seek(vFileSize - TAG_TOTAL_SIZE);
    }
    else
    {
      // no tag yet, so append at the end of the file
      argFileAccess.seek(vFileSize);
    }
    this.writeTo((DataOutput) argFileAccess, argWriteAsV10);
  }


  /**
   * Write the raw ID3v1 tag into given output.
   * If the original tag was version 1.1 this tag will be version 1.1
   * if track is 1..255 or version 1.0 otherwise.
   * Will write description strings 
   * properly trunctated at the given limit for the tag version!
   * @param argOutput DataOutput
   * @param argWriteAsV10: if true will be version 1.0,<br>
   *                         if false will be version 1.1 if track is 1..255 or version 1.0 otherwise.
   * @exception java.io.IOException
   */
  public final void writeTo(final DataOutput argOutput, final boolean argWriteAsV10) throws IOException
  {
    argOutput.write(TAG_HEADER);
    argOutput.write(encodeString(this.title, TITLE_MAX_SIZE, false));
    argOutput.write(encodeString(this.artist, ARTIST_MAX_SIZE, false));
    argOutput.write(encodeString(this.album, ALBUM_MAX_SIZE, false));
    argOutput.write(encodeString(this.year, YEAR_MAX_SIZE, false));
    // Track 0 or a forced v1.0 write gives a 30-byte comment with no track byte; both paths write
    // 3+30+30+30+4+30+1 = 128 bytes.
    if (this.track != 0 && !argWriteAsV10)
    {
      // comment plus terminating zero byte, followed by the track byte
      argOutput.write(encodeString(this.comment, COMMENT_MAX_SIZE_V1_1 + TRACK_SEPARATOR_SIZE, true));
      // Only the low 8 bits are written, so track 256 would be stored as 0 and read back as v1.0.
      argOutput.write((byte) this.track);
    }
    else
    {
      argOutput.write(encodeString(this.comment, COMMENT_MAX_SIZE_V1_0, false));
    }
    // Only the low 8 bits of the genre id are written.
    argOutput.write((byte) this.genreId);
  }



  /**
   * Fit all String fields to respective tag size restrictions
   * and cut off anything which does not match proper format!
   * @param argWriteAsV10: if true will be version 1.0,<br>
   *                       if false will be version 1.1 if track is 1..255 or version 1.0 otherwise.
   */
  public final void prepareForWriting(final boolean argWriteAsV10)
  {
    // Fields are encoded and decoded again, so values in memory match what will be written, cut to
    // the byte limits.
    this.title = fitString(this.title, TITLE_MAX_SIZE, false);
    this.artist = fitString(this.artist, ARTIST_MAX_SIZE, false);
    this.album = fitString(this.album, ALBUM_MAX_SIZE, false);
    this.year = fitString(this.year, YEAR_MAX_SIZE, false);
    if (this.track != 0 && !argWriteAsV10)
    {
      this.comment = fitString(this.comment, COMMENT_MAX_SIZE_V1_1 + TRACK_SEPARATOR_SIZE, true);
    }
    else
    {
      this.comment = fitString(this.comment, COMMENT_MAX_SIZE_V1_0, false);
    }
  }

  private static String fitString(final String argString, final int argMaxSize, final boolean argTerminateChar)
  {
    // Encoding is Latin-1 but decoding first tries UTF-8, so a value whose Latin-1 bytes happen to
    // form valid UTF-8 may read back different.
    return readString(encodeString(argString, argMaxSize, argTerminateChar), 0, argMaxSize);
  }

  /**
   * Always returns exactly argMaxSize bytes, zero-padded; longer text is cut at the byte limit,
   * and null or blank text gives all zeros.
   */
  private static byte[] encodeString(final String argString, final int argMaxSize, final boolean argTerminateChar)
  {
    final byte[] vOutput = new byte[argMaxSize];
    byte[] vSource = EMPTY_BYTES;
    if (argString != null)
    {
      final String vTrimmed = argString.trim();
      if (vTrimmed.length() > 0)
      {
        try
        {
          // Characters outside Latin-1 become replacement bytes on encoding.
          vSource = vTrimmed.getBytes(CHARSET_LATIN1);
        }
        catch (final UnsupportedEncodingException vExcpt)
        {
          // should never happen
          vSource = vTrimmed.getBytes();
        }
      }
    }
    final int vLen = Math.min(vSource.length, argMaxSize);
    System.arraycopy(vSource, 0, vOutput, 0, vLen);
    Arrays.fill(vOutput, vLen, argMaxSize, (byte) 0);
    if (argTerminateChar)
    {
      // Forcing the last byte to zero drops one character from a full-length string.
      vOutput[argMaxSize - 1] = (byte) 0;
    }
    return vOutput;
  }


  /**
   * Remove ID3v1 tag from end of given file, if any.
   * @param argFile
   * @return true if a tag was removed
   * @exception java.io.IOException
   */
  public static boolean removeFrom(final File argFile) throws IOException
  {
    if (argFile.length() >= TAG_TOTAL_SIZE)
    {
      final RandomAccessFile vFileAccess = new RandomAccessFile(argFile, "rw");
      try
      {
        return removeFrom(vFileAccess);
      }
      finally
      {
        vFileAccess.close();
      }
    }
    return false;
  }


  /**
   * Remove ID3v1 tag from end of given file, if any.
   * @param argFileAccess
   * @return true if a tag was removed
   * @exception java.io.IOException
   */
  public static boolean removeFrom(final RandomAccessFile argFileAccess) throws IOException
  {
    final long vFileSize = argFileAccess.length();
    if (vFileSize >= TAG_TOTAL_SIZE)
    {
      argFileAccess.seek(vFileSize - TAG_TOTAL_SIZE);
      final byte[] vHead = new byte[TAG_HEADER.length];
      argFileAccess.readFully(vHead);
      if (hasTagHeader(vHead))
      {
        // Truncating removes exactly the 128 tag bytes; anything before them is untouched.
        argFileAccess.setLength(vFileSize - TAG_TOTAL_SIZE);
        return true;
      }
    }
    return false;
  }


  public final void dump(final PrintWriter argOut)
  {
    argOut.println("ID3v1 Tag structure:");
    argOut.println("valid:   " + this.isValid());
    argOut.println("offset:  " + StringTool.toHexString(this.offsetInFile, 4, true));
    argOut.println("compl.:  " + this.isCompliant());
    argOut.println("version: " + (this.isVersion11() ? "1.1" : "1.0"));
    argOut.println("head   : \"" + (this.isValid() ? "TAG\"" : "???\""));
    argOut.println("title  : \"" + this.title + "\"");
    argOut.println("artist : \"" + this.artist + "\"");
    argOut.println("album  : \"" + this.album + "\"");
    argOut.println("year   : \"" + this.year + "\"");
    argOut.println("comment: \"" + this.comment + "\"");
    if (this.isVersion11())
    {
      argOut.println("track  : " + this.track);
    }
    argOut.println("genre  : " + this.genreId + " (" + (ID3v1GenreTable.isKnown(this.genreId) ? this.getGenreName() : "unknown") + ")");
    argOut.flush();
  }


  public String toString()
  {
    final StringBuilder vResult = new StringBuilder();
    vResult.append("ID3v1");
    vResult.append(isVersion11() ? ".1[title:" : ".0[title:");
    vResult.append(this.title);
    vResult.append(", artist:");
    vResult.append(this.artist);
    vResult.append(", album:");
    vResult.append(this.album);
    vResult.append(", year:");
    vResult.append(this.year);
    vResult.append(", comment:");
    vResult.append(this.comment);
    vResult.append(", track:");
    vResult.append(this.track);
    vResult.append(", genre:");
    vResult.append(this.genreId);
    vResult.append("=");
    vResult.append(this.getGenreName());
    vResult.append(", offset:");
    vResult.append(this.offsetInFile);
    vResult.append("]");
    return vResult.toString();
  }


  // ===========================================================================
  //                       Object methods and assignment/copying/equality
  // ===========================================================================



  public final boolean equals(final Object argOther)
  {
    if (argOther == this)
    {
      return true;
    }
    else if (argOther == null || this.getClass() != argOther.getClass())
    {
      return false;
    }
    else
    {
      return this.isEqual(argOther);
    }
  }

  protected boolean isEqual(final Object argOther)
  {
    final ID3v1Tag vOther = (ID3v1Tag) argOther;
    // Equality includes the file offset, so two tags with identical fields read from different
    // places are not equal; checkSameContentAs ignores the offset.
    return EqualTool.equals(this.offsetInFile, vOther.offsetInFile) &&
           EqualTool.equals(this.title, vOther.title) &&
           EqualTool.equals(this.artist, vOther.artist) &&
           EqualTool.equals(this.album, vOther.album) &&
           EqualTool.equals(this.year, vOther.year) &&
           EqualTool.equals(this.comment, vOther.comment) &&
           EqualTool.equals(this.genreId, vOther.genreId) &&
           EqualTool.equals(this.track, vOther.track);
  }

  public final int hashCode()
  {
    return HashTool.combine(this.getClass().hashCode(), this.computeHashCode());
  }

  protected int computeHashCode()
  {
    return HashTool.combine(
      HashTool.compute(this.offsetInFile),
      HashTool.compute(this.title),
      HashTool.compute(this.artist),
      HashTool.compute(this.album),
      HashTool.compute(this.year),
      HashTool.compute(this.comment),
      HashTool.compute(this.genreId),
      HashTool.compute(this.track)
    );
  }

  public final void assign(final ID3v1Tag argOther)
  {
    // Assignment needs the exact same class; a null argument throws a NullPointerException here.
    if (this.getClass() != argOther.getClass())
    {
      throw new ClassCastException("cannot assign " + argOther.getClass() + " to " + this.getClass());
    }
    if (argOther != this)
    {
      this.doAssign(argOther);
    }
  }

  protected void doAssign(final Object argOther)
  {
    this.copyFrom((ID3v1Tag) argOther);
  }

  private void copyFrom(final ID3v1Tag argOther)
  {
    this.offsetInFile = argOther.offsetInFile;
    this.title = argOther.title;
    this.artist = argOther.artist;
    this.album = argOther.album;
    this.year = argOther.year;
    this.comment = argOther.comment;
    this.genreId = argOther.genreId;
    this.track = argOther.track;
  }



  // ===========================================================================
  //                            Information detectors
  // ===========================================================================


  /**
   * Information detector for ID3v1 tags.
   */
  public static final class Detector extends MP3MetaInfoBuilderImplBase
  {
    public static final String NAME = "ID3v1";

    public static final String NATURE = "Tag";

    /**
     * The buffer is reused per detector instance, so one detector must not run detectAt on two
     * threads at once.
     */
    private final byte[] buffer = new byte[TAG_HEADER_SIZE];

    public Detector()
    {
      super(NAME);
    }

    /**
     * Implementation returns false !
     * @return false
     */
    public final boolean isLookAtStartFirst()
    {
      // False means the detector does not look at the start of the data first, since the tag sits
      // at the end.
      return false;
    }

    @Override
    protected final DataDescriptor doLocateAtStart(final DataAccess argDataAccess, final DataRange argAreaLimit) throws IOException
    {
      // At the start the tag is looked for at the start offset of the area, and only if the area
      // holds 128 bytes.
      return argAreaLimit.getLength() < TAG_TOTAL_SIZE ? null :
        this.detectAt(argDataAccess, argAreaLimit.getStartOffset());
    }

    @Override
    protected final DataDescriptor doLocateAtEnd(final DataAccess argDataAccess, final DataRange argAreaLimit) throws IOException
    {
      return argAreaLimit.getLength() < TAG_TOTAL_SIZE ? null :
        this.detectAt(argDataAccess, argAreaLimit.getEndOffset() - TAG_TOTAL_SIZE);
    }

    private DataDescriptor detectAt(final DataAccess argDataAccess, final long argOffset) throws IOException
    {
      argDataAccess.seek(argOffset);
      argDataAccess.readFully(this.buffer);
      if (ID3v1Tag.hasTagHeader(this.buffer))
      {
        // Only the header is checked here; the full tag is read later in doBuildInfo.
        return new DataDescriptor(argDataAccess, this, NATURE, DataRange.startWithLength(argOffset, TAG_TOTAL_SIZE));
      }
      else
      {
        return null;
      }
    }


    @Override
    protected final MP3MetaInfo doBuildInfo(final DataDescriptor argDescriptor) throws IOException
    {
      final ID3v1Tag vResult = new ID3v1Tag();
      final long vOffset = argDescriptor.getDataRange().getStartOffset();
      vResult.readFrom(argDescriptor.getDataAccess(), vOffset);
      return vResult;
    }

  }


}
