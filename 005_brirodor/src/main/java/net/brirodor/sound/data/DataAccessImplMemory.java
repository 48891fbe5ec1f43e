package net.brirodor.sound.data;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Implementation of the {@link DataAccess} interface that provides data from
 * an in-memory byte buffer.
 *
 */
public final class DataAccessImplMemory
  extends DataAccessImplBase
{

  /*-***********************************************************************
   * Fields.
   *************************************************************************/

  /** Data in memory. */
  private final byte[] data;

  /** Start offset. */
  private final int start;

  /** Length. */
  private final int length;

  /** End offset (exclusive).    <code>start + length</code> */
  private final int end;

  /** Available range. */
  private final DataRange range;

  /** Current position.   This value stays within start/end range always. */
  private int pos;

  /*-***********************************************************************
   * Constructors.
   *************************************************************************/

  /** Constructor.
   * @param pData        Data as an array of bytes.
   * @param pnStart      Start position in given byte array.
   * @param pnLength     Number of bytes to be masked relative to start.
   * @throws java.lang.IndexOutOfBoundsException
   *         if pnStart/pnLength boundaries exceed total available.
   */
  public DataAccessImplMemory(final byte[] pData,
                              final int pnStart,
                              final int pnLength)
  {
    // pnStart + pnLength may overflow int and wrap to a negative value, which would pass this
    // check.
    if (pnStart < 0 || pnLength < 0 || pnStart + pnLength > pData.length) {
      throw new IndexOutOfBoundsException();
    }
    this.data = pData;
    this.start = pnStart;
    this.length = pnLength;
    this.end = pnStart + pnLength;
    this.range = DataRange.startToEnd(this.start, this.end);
    this.pos = this.start;
  }

  /** Constructor.
   * @param pData        Data as an array of bytes.
   * @param pRange       Available range.
   * @throws java.lang.IndexOutOfBoundsException
   *         if pRange boundaries exceed total available.
   */
  public DataAccessImplMemory(final byte[] pData, final DataRange pRange)
  {
    this.data = pData;
    // The long offsets are cast to int without a check, so a range beyond Integer.MAX_VALUE wraps.
    this.start = (int) pRange.getStartOffset();
    this.length = (int) pRange.getLength();
    this.end = (int) pRange.getEndOffset();
    this.range = pRange;
    if (this.start < 0 || this.end > pData.length) {
      throw new IndexOutOfBoundsException();
    }
    // pos starts at the range start, and positions are absolute indexes into pData.
    this.pos = this.start;
  }

  /** Constructor.
   * @param pBytes       Data as an array of bytes.
   */
  public DataAccessImplMemory(final byte[] pBytes)
  {
    this(pBytes, 0, pBytes.length);
  }

  /** Convenience constructor.
   * @param pString      String data.
   */
  public DataAccessImplMemory(final String pString)
  {
    // This uses the platform default charset, so the bytes depend on the runtime.
    this(pString.getBytes());
  }

  /** Convenience constructor.
   * @param pString      String data.
   * @param pCharSetName Charset name (same as used for
   *                     {@link java.lang.String#getBytes(String)}).
   * @throws java.io.UnsupportedEncodingException
   *   if the the named charset is not supported.
   */
  public DataAccessImplMemory(final String pString, final String pCharSetName)
          throws UnsupportedEncodingException
  {
    this(pString.getBytes(pCharSetName));
  }


  /*-***********************************************************************
   * {@link net.brirodor.sound.data.DataAccess}.
   *************************************************************************/

  /** {@inheritDoc} */
  public final byte readByte()
          throws IOException
  {
    if (this.pos < this.end) {
      final byte loResult = this.data[this.pos];
      ++this.pos;
      return loResult;
    } else {
      throw new EOFException();
    }
  }

  /** {@inheritDoc} */
  public final void readFully(final byte[] pBuffer)
          throws IOException
  {
    final int lnNewPos = this.pos + pBuffer.length;
    // The check happens before copying, so a short read throws EOFException and leaves pos
    // unchanged, unlike the file implementation.
    if (lnNewPos <= this.end) {
      System.arraycopy(this.data, this.pos, pBuffer, 0, pBuffer.length);
      this.pos = lnNewPos;
    } else {
      throw new EOFException();
    }
  }

  /** {@inheritDoc} */
  public final void readFully(final byte[] pBuffer,
                              final int pOffset,
                              final int pLength)
          throws IOException
  {
    final int lnNewPos = this.pos + pLength;
    if (lnNewPos <= this.end) {
      System.arraycopy(this.data, this.pos, pBuffer, pOffset, pLength);
      this.pos = lnNewPos;
    } else {
      throw new EOFException();
    }
  }

  /** {@inheritDoc} */
  public final void discardBytes(final int pnNumberOfBytes)
          throws IOException
  {
    if (pnNumberOfBytes > 0) {
      final int lnNewPos = this.pos + pnNumberOfBytes;
      // Overrunning the end throws without discarding anything, and non-positive counts are
      // ignored.
      if (lnNewPos > this.end) {
        throw new EOFException();
      }
      this.pos = lnNewPos;
    }
  }
  
  /** getter */
  public final long getSize()
  {
    return this.length;
  }

  /** {@inheritDoc} */
  public final DataRange getAvailableRange()
  {
    return this.range;
  }

  /** {@inheritDoc} */
  public final long getCurPos()
  {
    return this.pos;
  }

  /** Seeks to given position in underlying data.
   * @param pnPos          New position.
   * @throws java.io.EOFException if position is past the end offset.
   * @throws java.io.IOException if position is before the start offset.
   */
  public final void seek(final long pnPos)
          throws IOException
  {
    if (pnPos < this.start) {
      throw new IOException("cannot seek out of available range: " + pnPos);
    } else if (pnPos > this.end) {
      throw new EOFException("EOF at " + this.end
                             + ", cannot seek to " + pnPos);
    }
    // The cast is exact because the range checks keep pnPos between start and end, both of which
    // are ints.
    this.pos = (int) pnPos;
  }

}
