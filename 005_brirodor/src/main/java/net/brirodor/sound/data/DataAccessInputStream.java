package net.brirodor.sound.data;

import java.io.IOException;
import java.io.InputStream;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Logger;

/**
 * InputStream implementation working off a {@link DataAccess} instance.
 *
 */
public final class DataAccessInputStream
  extends InputStream
{

  /*-***********************************************************************
   * Logging.
   *************************************************************************/

  /** Logger instance. */
  private static final Logger logger
          = Logger.getLogger(DataAccessInputStream.class);


  /*-***********************************************************************
   * Fields.
   *************************************************************************/

  /** Base data from which to read from. */
  private final DataAccess rawData;

  /** Position for mark.  This value is set upon marking. */
  private long markPos;


  /*-***********************************************************************
   * Constructors.
   *************************************************************************/

  /** Constructor.
   * @param pRawData     Raw data to create the stream from.  It is expected
   *                     to have random access to that data.
   */
  public DataAccessInputStream(final DataAccess pRawData)
  {
    super();
    // A null argument is rejected here so that later calls do not fail on a null field.
    this.rawData = ArgumentTool.nonNullArgument(pRawData, "pRawData");
  }


  /*-***********************************************************************
   * Public functions.
   *************************************************************************/

  /** Getter.
   * @return     Raw data used as backing for this stream.
   */
  public final DataAccess getRawData()
  {
    return this.rawData;
  }


  /*-***********************************************************************
   * {@link java.io.InputStream}.
   *************************************************************************/

  /** Returns the number of bytes between the current position and the
   * end of the available range of the underlying raw data.
   *
   * @return     The number of bytes that can be read from this input
   *             stream without blocking.
   * @throws java.io.IOException
   *   if the current position cannot be determined.
   */
  public final int available()
          throws IOException
  {
    // This uses the range end rather than the size, because file and memory positions are
    // absolute; the difference is capped at Integer.MAX_VALUE for data over 2 GB.
    final long lnRemaining = this.rawData.getAvailableRange().getEndOffset()
                  - this.rawData.getCurPos();
    return (int) Math.min(lnRemaining, Integer.MAX_VALUE);
  }

  /** Closes this input stream and releases any system resources associated
   * with the stream.
   * @throws java.io.IOException if error closing raw data access.
   */
  public final void close()
          throws IOException
  {
    // Closing this stream closes the DataAccess, which for a file access closes the file whether
    // it is owned or not.
    this.rawData.close();
  }

  /** Tests if this input stream supports the mark and reset methods.
   * @return always <code>true</code>.
   * @see InputStream#reset()
   */
  public final boolean markSupported()
  {
    return true;
  }

  /** Marks the current position in underlying data stream.
   * The argument <code>readlimit</code> is ignored because
   * {@link net.brirodor.sound.data.DataAccess} instances provide random
   * access to the complete data anyway. The mark is refreshed.
   * @param readlimit Needed for interface completeness only.
   */
  public final void mark(final int readlimit)
  {
    try {
      // If the position cannot be read, the previous mark is kept, and reset returns there; the
      // initial mark is 0.
      this.markPos = this.rawData.getCurPos();
    } catch (final IOException x) {
      logger.warn("could not determine current position for mark");
    }
  }

  /** Repositions this stream to the position at the time the
    * {@link net.brirodor.sound.data.DataAccessInputStream#mark(int)}
    * method was called on this input stream.
    * @throws java.io.IOException if error seeking from
    *         current position to given mark position.
    */
  public final void reset()
          throws IOException
  {
    // The seek is checked against the current range, so a mark of 0 before a range start that is
    // not zero fails here.
    this.rawData.seek(this.markPos);
  }

  /** {@inheritDoc} */
  public final int read()
          throws IOException
  {
    if (available() <= 0) {
      // end of available data reached
      return -1;
    }
    // read() checks the remaining bytes first, so it returns -1 at the range end instead of
    // throwing EOFException.
    return this.rawData.readUnsignedByte();
  }

  /** {@inheritDoc} */
  public final int read(final byte[] pBytes)
          throws IOException
  {
    return read(pBytes, 0, pBytes.length);
  }

  /** {@inheritDoc} */
  public final int read(final byte[] pBytes,
                        final int pnOffset,
                        final int pnLength)
          throws IOException
  {
    final long lnAvailable = available();
    if (lnAvailable > 0) {
      // A request for zero bytes returns 0 while data remains, and -1 at the end.
      if (lnAvailable >= pnLength) {
        // normal read
        this.rawData.readFully(pBytes, pnOffset, pnLength);
        return pnLength;
      } else {
        // some data available, but EOF before given length is reached
        // read as many bytes as possible, then return
        final int lnHardAvailable = (int) lnAvailable; // <= pnLength
        this.rawData.readFully(pBytes, pnOffset, lnHardAvailable);
        return lnHardAvailable;
      }
    } else {
      // no data whatsoever available
      return -1;
    }
  }

  /** Skips the given number of bytes within the underlying data.
   * The bytes are discarded in chunks of at most Integer.MAX_VALUE bytes.
   * @param n number of bytes to skip.
   * @return the given number of bytes.
   * @throws java.io.IOException  if error skipping raw data.
   */
  public final long skip(final long n)
          throws IOException
  {
    long lnLeft = n;
    while (lnLeft > 0) {
      // discardBytes takes an int, so longer skips are split into chunks of at most
      // Integer.MAX_VALUE bytes.
      if (lnLeft >= Integer.MAX_VALUE) {
        this.rawData.discardBytes(Integer.MAX_VALUE);
        lnLeft -= Integer.MAX_VALUE;
      } else {
        this.rawData.discardBytes((int) lnLeft);
        lnLeft = 0;
      }
    }
    // n is returned as given, even if it is zero or negative and nothing was skipped; skipping
    // past the end throws instead.
    return n;
  }

}
