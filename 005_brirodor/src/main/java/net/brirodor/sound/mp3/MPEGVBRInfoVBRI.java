package net.brirodor.sound.mp3;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

import net.brirodor.sound.data.DataAccess;
import net.brirodor.sound.data.DataRange;
import net.brirodor.util.Logger;

/**
 * <p>
 * Represents information about a variable bit rate MPEG audio stream that has been encoded with the
 * Fraunhofer encoder. The class tries to recognize segments of the following format:
 * </p>
 * 
 * <table>
 * <tr>
 * <td>4 bytes</td>
 * <td><i>header</i></td>
 * </tr>
 * <tr>
 * <td>32 bytes</td>
 * <td><i>side information</i></td>
 * </tr>
 * <tr>
 * <td>4 bytes</td>
 * <td><code>VBRI</code></td>
 * </tr>
 * <tr>
 * <td>2 bytes</td>
 * <td>version (currently 1)</td>
 * </tr>
 * <tr>
 * <td>2 bytes</td>
 * <td>delay</td>
 * </tr>
 * <tr>
 * <td>2 bytes</td>
 * <td>quality indicator</td>
 * </tr>
 * <tr>
 * <td>4 bytes</td>
 * <td>total bytes</td>
 * </tr>
 * <tr>
 * <td>4 bytes</td>
 * <td>total frames</td>
 * </tr>
 * <tr>
 * <td>2 bytes</td>
 * <td>table size (n-1)</td>
 * </tr>
 * <tr>
 * <td>2 bytes</td>
 * <td>table scale</td>
 * </tr>
 * <tr>
 * <td>2 bytes</td>
 * <td>table entry size (0..4)</td>
 * </tr>
 * <tr>
 * <td>2 bytes</td>
 * <td>table frames per entry</td>
 * </tr>
 * <tr>
 * <td>$n$ * entry size</td>
 * <td><i>table data</i></td>
 * </tr>
 * </table>
 * <p>
 * The <code>VBRI</code> information is expected at offset <code>0x24</code> of the frame, i.e. after
 * the 4 header bytes and 32 bytes of side information.
 * </p>
 * 
 * <p>
 * The real frame count is the stored frame count minus one. The real byte count is the stored byte
 * count minus the size of the current frame.
 * </p>
 */
public final class MPEGVBRInfoVBRI extends MPEGVBRInfoBase
{
  /** The type name returned by <code>getType()</code> for instances of this class. */
  public static final String NAME = "VBRI";

  /** The static logger for this class. */
  private static final Logger LOG = Logger.getLogger (MPEGVBRInfoVBRI.class);

  /** Points to the start of a <code>VBRI</code> header in the current frame. */
  private static final int VBRI_HEADER_OFFSET = 0x24;

  /** The minimum number of bytes from the start of the frame to the end of the fixed <code>VBRI</code> fields. */
  private static final int VBRI_MIN_LENGTH = 62;

  /** The id bytes that characterize the start of a <code>VBRI</code> segment. */
  private static final byte[] VBRI_ID = new byte [] { (byte) 'V', (byte) 'B', (byte) 'R', (byte) 'I' };

  /**
   * version stays 0 until a full read succeeds, and isValid depends only on it.
   */
  private int version;
  private int delay;
  private MPEGSeekTable seekTable;
  private int scaleFactor;
  private int framesPerEntry;

  //------------------------------------------------------------------
  //
  // ctor
  //

  public MPEGVBRInfoVBRI ()
  {
    super (NAME);
  }

  //------------------------------------------------------------------
  //
  // interface MPEGVBRInfo
  //
  // class MPEGVBRInfoVBRI
  //

  @Override
  public final boolean isValid ()
  {
    return (this.version == 1);
  }

  public final int getVersion ()
  {
    return this.version;
  }

  public final int getDelay ()
  {
    return this.delay;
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
    // The version is reset first so that a failed read always leaves the object invalid, although
    // other fields may keep earlier values.
    this.version = 0;

    final boolean debug = LOG.isDebugEnabled ();

    // basic data check

    final long dataStart = dataRange.getStartOffset ();
    final long dataEnd = dataRange.getEndOffset ();
    final long dataLen = dataEnd - dataStart;

    // [1] do we have enough data at the start of the range?

    if (dataLen < VBRI_MIN_LENGTH)
    {
      if (debug) LOG.debug ("not enough data in range");
    }

    else
    {
      if (debug) LOG.debug ("looking for " + NAME + " header at start of " + dataRange);

      int offset = 0;

      // [2] look for the VBRI id

      final byte[] id = new byte [4];
      // The seek is at 0x24 from the start of dataRange, like the length checks which also use the
      // range.
      dataAccess.seek (dataStart + VBRI_HEADER_OFFSET);
      dataAccess.readFully (id);

      // A non-zero offset below marks that the id matched.
      if (Arrays.equals (VBRI_ID, id)) offset += VBRI_ID.length;
      else
      {
        if (debug) LOG.debug ("-> no valid header id found");
      }

      if (offset != 0)
      {
        // [3] version, must be 1

        int pVersion = readBigEndianInteger (dataAccess, 2);
        if (pVersion != 1)
        {
          if (debug) LOG.debug ("-> unsupported version");
        }

        // [4] basic header information

        else
        {
          // audio delay
          this.delay = readBigEndianInteger (dataAccess, 2);

          // read the quality indicator
          this.setQuality (readBigEndianInteger (dataAccess, 2));

          int totalBytes = readBigEndianInteger (dataAccess, 4);
          this.setApparentAudioByteCount (totalBytes);
          // The real byte count leaves out the frame that holds this header.
          this.setRealAudioByteCount (totalBytes - header.getFrameSize ());

          int totalFrames = readBigEndianInteger (dataAccess, 4);
          this.setApparentFrameCount (totalFrames);
          // The stored frame count includes the header frame, so the real count is one less.
          this.setRealFrameCount (totalFrames - 1);

          // size of the toc entry table
          final int tocEntryCount = readBigEndianInteger (dataAccess, 2) + 1;

          // scale of the toc entry table
          this.scaleFactor = readBigEndianInteger (dataAccess, 2);

          // number of bytes per table entry
          final int entryByteCount = readBigEndianInteger (dataAccess, 2);

          // An entry is at most 4 bytes so that it fits in an int. An entry size of 0 reads every
          // entry as 0.
          if ((entryByteCount < 0) || (entryByteCount > 4))
          {
            if (debug) LOG.debug ("-> invalid table entry size");
          }

          else
          {
            // calculate the number of bytes for the entries and ensure that the whole set
            // of data is available to us

            final long entriesLen = entryByteCount * (long) tocEntryCount;
            // VBRI_MIN_LENGTH already covers the fixed fields up to and including
            // frames-per-entry, so only the table bytes are added.
            if (VBRI_MIN_LENGTH + entriesLen > dataLen)
            {
              if (debug) LOG.debug ("-> toc entry table exceeds available space");
            }

            // the bytes for the entries are available, so all values can be read safely

            else
            {
              // get the number of frames used per entry
              this.framesPerEntry = readBigEndianInteger (dataAccess, 2);

              // read the bytes for the entries
              if (tocEntryCount <= 0)
              {
                // With at most 0 entries no table is kept; the previous table is dropped.
                if (this.seekTable != null) this.seekTable = null;
              }

              else
              {
                // An existing table is reused only when its size matches; otherwise a new one is
                // allocated.
                if ((this.seekTable != null) && (this.seekTable.getEntryCount () != tocEntryCount))
                {
                  this.seekTable = null;
                }

                if (this.seekTable == null) this.seekTable = new MPEGSeekTable (tocEntryCount);

                for (int i = 0; i < tocEntryCount; i++)
                {
                  final int tocEntry = readBigEndianInteger (dataAccess, entryByteCount);
                  // Stored entries are multiplied by the scale factor, so the table holds scaled
                  // values. With entry 200 and scale 2, 400 is stored.
                  final int tocValue = tocEntry * this.scaleFactor;

                  this.seekTable.setEntry (i, tocValue);
                }
              }

              // The version is set only after the whole table has been read, so an IOException
              // part way through leaves the object invalid.
              this.version = pVersion;

              // calculate the duration
              final long totalAudioDurationMillis = header.calculateDurationMillis (totalFrames);
              this.setApparentAudioDurationMillis (totalAudioDurationMillis);

              final long correctedAudioDurationMillis = header.calculateDurationMillis (totalFrames - 1);
              this.setRealAudioDurationMillis (correctedAudioDurationMillis);

              this.setOffsetInFrame (VBRI_HEADER_OFFSET);

              if (debug) LOG.debug ("-> found version " + this.version);
            }
          }
        }
      }
    }

    return (this.version == 1);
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

  /**
   * Seeking through the VBRI table is not supported, and the seek methods below throw.
   */
  @Override
  public final boolean isSeekPossible ()
  {
    return false;
  }

  @Override
  public int getSeekTableSize ()
  {
    return (this.seekTable != null) ? this.seekTable.getEntryCount () : 0;
  }

  @Override
  public double estimateSeekMillisAtOffset (long offset)
  {
    throw new UnsupportedOperationException ("MPEGVBRInfoVBRI::estimateSeekMillisAtOffset()");
  }

  @Override
  public final long seekToPercentage (final float percentage)
  {
    throw new UnsupportedOperationException ("MPEGVBRInfoVBRI::seekToPercentage()");
  }

  @Override
  public final long seekToMillis (long millis)
  {
    throw new UnsupportedOperationException ("MPEGVBRInfoVBRI::seekToMillis()");
  }

  @Override
  public final void reportSeekTableProblemsInto (final List<MP3Exception> exceptions)
  {
    if (this.seekTable != null)
    {
    }
  }

  @Override
  public final void dump (final PrintWriter outp)
  {
    super.dump (outp);

    outp.println ("- version:        " + this.version);
    outp.println ("- delay:          " + this.delay);
    outp.println ("- scale factor:   " + this.scaleFactor);
    outp.println ("- frames / entry: " + this.framesPerEntry);

    MPEGSeekTable.dump (this.seekTable, outp);
  }
}
