package net.brirodor.sound.mp3;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

import net.brirodor.sound.AudioPointer;
import net.brirodor.sound.data.DataAccess;
import net.brirodor.sound.data.DataRange;
import net.brirodor.util.FlagTool;
import net.brirodor.util.Logger;
import net.brirodor.util.StringTool;
import net.brirodor.util.TimeInterval;

/**
 * <p>
 * Represents information about a variable bit rate MPEG audio stream. The class tries to recognize
 * segments of the following format:
 * </p>
 * 
 * <table>
 * <tr>
 * <td>4 bytes</td>
 * <td><i>header</i></td>
 * </tr>
 * <tr>
 * <td>side information size</td>
 * <td><i>side information</i></td>
 * </tr>
 * <tr>
 * <td>4 bytes</td>
 * <td><code>Xing</code> or <code>Info</code></td>
 * </tr>
 * <tr>
 * <td>4 bytes</td>
 * <td><i>flags</i> = $fl1$</td>
 * </tr>
 * <tr>
 * <td>4 bytes if $fl1[0] = 1$</td>
 * <td><i>frame count</i></td>
 * </tr>
 * <tr>
 * <td>4 bytes if $fl1[1] = 1$</td>
 * <td><i>byte count</i></td>
 * </tr>
 * <tr>
 * <td>100 bytes if $fl1[2] = 1$</td>
 * <td><i>seek table</i></td>
 * </tr>
 * <tr>
 * <td>4 bytes if $fl1[3] = 1$</td>
 * <td><i>quality</i></td>
 * </tr>
 * </table>
 * <p>
 * The <code>Xing</code> or <code>Info</code> segment is expected directly after the 4 header bytes
 * and the side information of the frame.
 * </p>
 * <p>
 * When the frame count is available the real frame count is the stored value and the apparent frame
 * count is the stored value plus one; the durations are calculated from both.
 * </p>
 * <p>
 * When the byte count is available the real byte count is the stored value minus the size of the
 * current frame.
 * </p>
 * <p>
 * A LAME tag that follows the segment is read as well if present.
 * </p>
 */
public final class MPEGVBRInfoXing extends MPEGVBRInfoBase
{
  /** The type name returned by <code>getType()</code> for <code>Xing</code> segments. */
  public static final String NAME_XING = "Xing";

  /** The type name returned by <code>getType()</code> for <code>Info</code> segments. */
  public static final String NAME_INFO = "Info";

  /** The flag that specifies that the frame count is contained in the <code>Xing</code> tag. */
  public static final int XING_FLAG_FRAME_COUNT = 1 << 0;

  /** The flag that specifies that the byte count is contained in the <code>Xing</code> tag. */
  public static final int XING_FLAG_AUDIO_BYTES = 1 << 1;

  /** The flag that specifies that the seek table is contained in the <code>Xing</code> tag. */
  public static final int XING_FLAG_SEEK_TABLE = 1 << 2;

  /** The flag that specifies that the quality index is contained in the <code>Xing</code> tag. */
  public static final int XING_FLAG_QUALITY = 1 << 3;

  /** The size of the Xing seek table in bytes. */
  public static final int XING_SEEK_TABLE_SIZE = 100;

  /** The static logger for this class. */
  private static final Logger LOG = Logger.getLogger (MPEGVBRInfoXing.class);

  /** The minimum number of bytes of a segment starting with the <code>Xing</code> id (id and flags). */
  private static final int XING_MIN_FIELDS_SIZE = 8;

  /** The id bytes for <code>Xing</code> segments that characterize the start of a segment. */
  private static final byte[] XING_ID = NAME_XING.getBytes ();

  /** The id bytes for <code>Info</code> segments that characterize the start of a segment. */
  private static final byte[] INFO_ID = NAME_INFO.getBytes ();

  /**
   * This flag is reset at the start of every read and set only when all flagged fields have been
   * read.
   */
  private boolean valid;
  private MPEGSeekTable seekTable;
  private LameTag lameTag;

  /**
   * These two values are set together with seekPoints by interpretSeekTable, and the seek methods
   * use them as the upper bounds.
   */
  private long audioByteCount;
  private long durationMillis;
  private AudioPointer[] seekPoints;

  //------------------------------------------------------------------
  //
  // ctor
  //

  /**
   * Creates a new Xing-based information object without any data.
   */
  public MPEGVBRInfoXing ()
  {
    super (NAME_XING);
  }

  /**
   * Creates a new Xing-based information object with a copy of the specified seek table.
   * <code>{@link #interpretSeekTable interpretSeekTable()}</code> has to be called with an appropriate
   * byte count and duration value to make the seek points available to the information object.
   * 
   * @param seekTableInfo the seek table to take the data from or <code>null</code> for no seek table
   */
  public MPEGVBRInfoXing (MPEGSeekTableInfo seekTableInfo)
  {
    super (NAME_XING);

    if (seekTableInfo != null)
    {
      final int entryCount = seekTableInfo.getEntryCount ();
      // The entries are copied into a new table, so later changes to seekTableInfo do not affect
      // this object.
      this.seekTable = new MPEGSeekTable (entryCount);
      for (int i = 0; i < entryCount; i++)
      {
        final int entryValue = seekTableInfo.getEntry (i);
        this.seekTable.setEntry (i, entryValue);
      }
    }
  }

  //------------------------------------------------------------------
  //
  // interface MPEGVBRInfo
  //
  // class MPEGVBRInfoXing
  //

  @Override
  public final boolean isValid ()
  {
    return this.valid;
  }

  public final boolean hasLameTag ()
  {
    return (this.lameTag != null);
  }

  public final LameTag getLameTag ()
  {
    return this.lameTag;
  }

  //
  // reader
  //

  /**
   * Reads vbr information from the specified data access by using an entire MPEG frame from it and by
   * using the specified frame header to interpret it.
   * 
   * @param header the MPEG frame header of the current frame
   * @param dataAccess the data access to get the vbr information from
   * @return Returns whether this information object contains valid information.
   * @exception IOException if there is a problem with the underlying data access
   */
  public final boolean readFrom (final MPEGAudioFrameHeader header, final DataAccess dataAccess) throws IOException
  {
    return this.readFrom (header, dataAccess, dataAccess.getAvailableRange ());
  }

  /**
   * Reads vbr information from the specified data access by using an entire MPEG frame from the
   * specified data range and by using the given mpeg frame header to interpret it.
   * 
   * @param header the MPEG frame header of the current frame
   * @param dataAccess the data access to get the vbr information from
   * @param dataRange the range of data to look at
   * @return Returns whether this information object contains valid information.
   * @exception IOException if there is a problem with the underlying data access
   */
  public final boolean readFrom (final MPEGAudioFrameHeader header, final DataAccess dataAccess,
      final DataRange dataRange) throws IOException
  {
    this.valid = false;

    final boolean debug = LOG.isDebugEnabled ();

    // basic data check

    final long dataStart = dataRange.getStartOffset ();
    final long dataEnd = dataRange.getEndOffset ();
    final long dataLen = dataEnd - dataStart;

    // [1] do we have enough data at the start of the range?

    final int xingOffset = 4 + header.getSideInfoSize ();
    // The id and flags must fit after the 4-byte header and the side information.
    if (dataLen < xingOffset + XING_MIN_FIELDS_SIZE)
    {
      if (debug) LOG.debug ("not enough data in range");
    }

    else
    {
      if (debug) LOG.debug ("looking for " + NAME_XING + " header at start of " + dataRange);

      int offset = 0;

      // [2] look for the <Xing> or the <Info> id

      final byte[] xingId = new byte [4];
      // The seek goes to xingOffset relative to the start of dataRange.
      dataAccess.seek (dataStart + xingOffset);
      dataAccess.readFully (xingId);

      if (Arrays.equals (XING_ID, xingId))
      {
        offset += XING_ID.length;
        this.setType (MPEGVBRInfoXing.NAME_XING);
      }
      else if (Arrays.equals (INFO_ID, xingId))
      {
        offset += INFO_ID.length;
        this.setType (NAME_INFO);
      }
      else
      {
        if (debug) LOG.debug ("-> no valid header id found");
      }

      {
        // A non-zero offset means that either the Xing id or the Info id matched.
        if (offset != 0)
        {
          // [3] read the flags so we know what to expect

          final int flags = readBigEndianInteger (dataAccess, 4);
          final boolean hasFrameCount = FlagTool.isSet (flags, XING_FLAG_FRAME_COUNT);
          final boolean hasAudioByteCount = FlagTool.isSet (flags, XING_FLAG_AUDIO_BYTES);
          final boolean hasSeekTable = FlagTool.isSet (flags, XING_FLAG_SEEK_TABLE);
          final boolean hasQuality = FlagTool.isSet (flags, XING_FLAG_QUALITY);

          // [4] calculate the expected number of bytes for all the fields

          int requiredLength = 0;
          if (hasFrameCount) requiredLength += 4;
          if (hasAudioByteCount) requiredLength += 4;
          if (hasSeekTable) requiredLength += XING_SEEK_TABLE_SIZE;
          if (hasQuality) requiredLength += 4;

          // [5] verify that these bytes are really available

          if (dataLen < xingOffset + requiredLength)
          {
            if (debug) LOG.debug ("not enough data in range for indicated fields");
          }

          // [6] read the frame count if it is specified

          else
          {
            if (hasFrameCount)
            {
              int totalFrames = readBigEndianInteger (dataAccess, 4);

              // Here the stored count excludes the header frame, which is the reverse of the VBRI
              // handling.
              this.setApparentFrameCount (totalFrames + 1);
              this.setRealFrameCount (totalFrames);

              final long totalAudioDurationMillis = header.calculateDurationMillis (totalFrames + 1);
              this.setApparentAudioDurationMillis (totalAudioDurationMillis);

              final long correctedAudioDurationMillis = header.calculateDurationMillis (totalFrames);
              this.setRealAudioDurationMillis (correctedAudioDurationMillis);
            }

            // [7] byte count

            if (hasAudioByteCount)
            {
              int totalBytes = readBigEndianInteger (dataAccess, 4);

              this.setApparentAudioByteCount (totalBytes);
              this.setRealAudioByteCount (totalBytes - header.getFrameSize ());
            }

            // [8] table

            if (hasSeekTable)
            {
              // An existing table is reused only when it has exactly 100 entries.
              if ((this.seekTable == null) || (this.seekTable.getEntryCount () != XING_SEEK_TABLE_SIZE)) this.seekTable = new MPEGSeekTable (XING_SEEK_TABLE_SIZE);
              for (int i = 0; i < XING_SEEK_TABLE_SIZE; i++)
              {
                // Each entry is one unsigned byte in the range 0..255.
                int tocEntry = readBigEndianInteger (dataAccess, 1);
                this.seekTable.setEntry (i, tocEntry);
              }
            }

            // [9] quality indicator

            if (hasQuality)
            {
              int quality = readBigEndianInteger (dataAccess, 4);
              this.setQuality (quality);
            }

            // [10] all fields have been read

            this.setOffsetInFrame (xingOffset);
            this.valid = true;
            if (debug) LOG.debug ("-> found");
          }
        }
      }
    }

    // [11] try to read a LAME tag if we find one

    if (this.valid)
    {
      final DataRange lameTagRange = DataRange.startToEnd (dataAccess.getCurPos (), dataEnd);

      final LameTag newLameTag = new LameTag ();
      final boolean foundLameTag = newLameTag.readFrom (header, dataAccess, dataStart, lameTagRange);
      // A failed LAME read clears any LAME tag kept from an earlier read.
      this.lameTag = (foundLameTag) ? newLameTag : null;
    }

    return this.valid;
  }

  /**
   * Sets the length of the MPEG audio stream that was used when this vbr information object was
   * originally created. This value and the stored values are used to calculate the set of points that
   * are used later to seek.
   * <p>
   * This method needs to be called to <i>activate</i> the seek table if one is present. Only seek
   * tables with exactly {@link #XING_SEEK_TABLE_SIZE} entries are interpreted.
   * </p>
   * 
   * @param audioByteCount the number of audio bytes for which this information had been written
   * @param durationMillis the number of milliseconds for which this information had been written
   */
  public final void interpretSeekTable (final long audioByteCount, final long durationMillis)
  {
    if ((this.seekTable != null) && (audioByteCount > 0) && (durationMillis > 0))
    {
      final int entryCount = this.seekTable.getEntryCount ();
      // Only a 100-entry table maps to percentages, so tables of any other size leave seekPoints
      // null.
      if (entryCount == XING_SEEK_TABLE_SIZE)
      {
        final double entryCountD = entryCount;
        final double byteCountD = audioByteCount;
        // Entries are fractions of 256 of the byte count. With 1,000,000 bytes, an entry of 128
        // gives byte 500,000.
        final double byteFactor = byteCountD / 256.0;
        // Each entry covers 1/100 of the duration; with 200,000 ms that is 2,000 ms per step.
        final double millisStepD = durationMillis / entryCountD;

        this.seekPoints = new AudioPointer [entryCount];
        for (int i = 0; i < entryCount; i++)
        {
          final long bytePos0 = (long) (this.seekTable.getEntry (i) * byteFactor);
          final long millis0 = (long) (i * millisStepD);

          this.seekPoints [i] = new AudioPointer (bytePos0, millis0);
        }

        this.audioByteCount = audioByteCount;
        this.durationMillis = durationMillis;
      }
    }
  }

  //
  // query
  //

  @Override
  public final boolean hasSeekTable ()
  {
    return (this.seekTable != null);
  }

  @Override
  public final MPEGSeekTableInfo getSeekTable ()
  {
    return this.seekTable;
  }

  @Override
  public final boolean isSeekPossible ()
  {
    return (this.seekPoints != null);
  }

  @Override
  public int getSeekTableSize ()
  {
    return (this.seekTable != null) ? this.seekTable.getEntryCount () : 0;
  }

  @Override
  public final double estimateSeekMillisAtOffset (long offset)
  {
    double millis = 0;

    if (this.seekPoints != null)
    {
      // Offsets at or beyond the byte count map to the full duration, and offsets up to 0 give 0.
      if (offset >= this.audioByteCount) millis = this.durationMillis;
      else if (offset > 0)
      {
        // try to find the exact seek point to start; if it is not there >> insertion point
        final AudioPointer searchPoint = new AudioPointer (offset, 0);
        // The binary search assumes that seekPoints is sorted by offset.
        final int searchIndex = Arrays.binarySearch (this.seekPoints, searchPoint, AudioPointer.OFFSET_COMPARATOR);

        // exactly at the start? return the precise value in this seek point
        if (searchIndex >= 0) millis = this.seekPoints [searchIndex].getExactMillis ();

        // somewhere between 0..100? search for the two surrounding seek points and interpolate between
        // them
        else
        {
          final int insertionIndex = -(searchIndex + 1);
          int lowerIndex = insertionIndex - 1;
          if (insertionIndex == 0) lowerIndex = 0;
          int upperIndex = lowerIndex;
          // Past the last point the end of the audio data is used as the upper bound.
          final boolean pastLast = (insertionIndex >= this.seekPoints.length);
          if (!pastLast) upperIndex = insertionIndex;

          final AudioPointer lowerPoint = this.seekPoints [lowerIndex];
          final AudioPointer upperPoint = this.seekPoints [upperIndex];

          final long byteOff1 = lowerPoint.getOffset ();
          final long byteOff2 = pastLast ? this.audioByteCount : upperPoint.getOffset ();
          // When both points share an offset the divisor is zero and the double result is NaN or
          // infinite.
          final double factor = (double) (offset - byteOff1) / (byteOff2 - byteOff1);

          // start at point 1 and add a percentage of the difference
          final double millis1 = lowerPoint.getExactMillis ();
          final double millis2 = pastLast ? this.durationMillis : upperPoint.getExactMillis ();
          millis = millis1 + (factor * (millis2 - millis1));
        }
      }
    }

    return millis;
  }

  @Override
  public final long seekToPercentage (final float percentage)
  {
    long offset = 0;

    if (this.seekPoints != null)
    {
      // split the percentage into the next lower and higher seek point indices and the fraction
      // between them because we interpolate the position between the points

      final double floatIndex = Math.max (0, Math.min (100, percentage * 100));
      final double floatLower = Math.floor (floatIndex);
      final double floatUpper = Math.ceil (floatIndex);

      final int intLower = (int) floatLower;
      final int intUpper = (int) floatUpper;

      if (intLower == intUpper)
      {
        // exactly at a seek point; just return its value
        if (intLower == XING_SEEK_TABLE_SIZE) offset = this.audioByteCount;
        else
        {
          final AudioPointer seekPoint = this.seekPoints [intLower];
          offset = seekPoint.getOffset ();
        }
      }
      else
      {
        final AudioPointer lowerPoint = this.seekPoints [intLower];
        final long lowerByteOffset = lowerPoint.getOffset ();

        final long upperByteOffset;
        if (intUpper == XING_SEEK_TABLE_SIZE) upperByteOffset = this.audioByteCount;
        else
        {
          final AudioPointer upperPoint = this.seekPoints [intUpper];
          upperByteOffset = upperPoint.getOffset ();
        }

        // calculate the difference between the seek point 1 and 2 and add a percentage of it to point1

        final double factor = floatIndex - floatLower;
        final float diffLen = (upperByteOffset - lowerByteOffset);

        offset = lowerByteOffset + (long) (diffLen * factor);
      }
    }

    return offset;
  }

  @Override
  public final long seekToMillis (final long millis)
  {
    long pos = 0;

    // Times at or below 0 and beyond the duration give 0 rather than being clamped.
    if ((this.seekPoints != null) && (this.durationMillis > 0) && (millis > 0) && (millis <= this.durationMillis))
    {
      // seekToPercentage() expects a fraction between 0.00 and 1.00
      final float percentage = millis / (float) this.durationMillis;
      pos = this.seekToPercentage (percentage);
    }

    return pos;
  }

  @Override
  public final void reportSeekTableProblemsInto (final List<MP3Exception> exceptions)
  {
    if (this.seekTable != null)
    {
      if (!this.seekTable.isMonotonouslyIncreasing ())
      {
        exceptions.add (new MP3Exception ("VBR: the entries of the seek table are not monotonously increasing"));
      }

      // The apparent frame count is used here despite the variable name. The distribution check
      // runs only when there are more frames than entries.
      final int realFrameCount = this.getApparentFrameCount ();
      if ((realFrameCount > this.seekTable.getEntryCount ()) && !this.seekTable.areEntriesReasonablyDistributed ())
      {
        exceptions.add (new MP3Exception ("VBR: the entries of the seek table are not reasonably distributed"));
      }

      // A step above 5 byte units, or any decrease, counts as an unusual gap.
      if (this.seekTable.hasUnusualGaps (0, 5))
      {
        exceptions.add (new MP3Exception ("VBR: some of the gaps between the entries of the seek table are unusually large"));
      }
    }
  }

  @Override
  public final void dump (final PrintWriter outp)
  {
    super.dump (outp);

    MPEGSeekTable.dump (this.seekTable, outp);

    if (this.seekPoints != null)
    {
      outp.println ("                  %%   offset       time             millis");
      for (int i = 0; i < this.seekPoints.length; i++)
      {
        AudioPointer seekPoint = this.seekPoints [i];

        outp.print ("                  ");
        // Indices below 10 are padded by one space to keep the columns aligned.
        outp.print (((i < 10) ? " " : ""));
        outp.print (i);
        outp.print ("   0x");
        outp.print (StringTool.toHexString (seekPoint.getOffset (), 8, false));
        outp.print ("   ");
        outp.print (TimeInterval.formatDuration (seekPoint.getMillis ()));
        outp.print ("   ");
        outp.println (seekPoint.getMillis ());
      }
    }

    if (this.lameTag != null) this.lameTag.dump (outp);
  }
}
