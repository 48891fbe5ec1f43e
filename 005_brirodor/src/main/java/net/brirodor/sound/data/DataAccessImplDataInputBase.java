package net.brirodor.sound.data;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;

/**
 * Base class for {@link DataAccess} implementations that provide data access
 * based on accessors from {@link java.io.DataInput}.
 */
public abstract class DataAccessImplDataInputBase
  extends DataAccessImplBase
{

  /** Low-level raw data access. */
  private final DataInput input;

  /** Size in bytes. */
  private final long size;

  /** Available range.  Computed in constructor based on size.  Note that the
      start is always zero. */
  private final DataRange availableRange;

  /** Current position. */
  private long curPos;

  /** Constructor.
   * @param pInput       Data input implementation.
   * @param pnSize       Number of raw data bytes.
   */
  protected DataAccessImplDataInputBase(final DataInput pInput,
                                        final long pnSize)
  {
    super();
    this.input = pInput;
    this.size = pnSize;
    // The range always starts at zero, so seek positions are offsets from the start of the input.
    this.availableRange = DataRange.startToEnd(0, pnSize);
  }

  /** {@inheritDoc} */
  public final byte readByte()
          throws IOException
  {
    final byte lByte = this.input.readByte();
    // The position advances only after a read succeeds, so a failed read leaves curPos unchanged.
    advance(1);
    return lByte;
  }

  /** {@inheritDoc} */
  public final void readFully(final byte[] pBuffer)
          throws IOException
  {
    this.input.readFully (pBuffer);
    advance(pBuffer.length);
  }

  /** {@inheritDoc} */
  public final void readFully(final byte[] pBuffer,
                              final int pOffset,
                              final int pLength)
          throws IOException
  {
    this.input.readFully(pBuffer, pOffset, pLength);
    advance(pLength);
  }

  /** {@inheritDoc} */
  public final void discardBytes(final int pnNumberOfBytes)
          throws IOException
  {
    if (pnNumberOfBytes > 0) {
      int lnMissing = pnNumberOfBytes;
      while (lnMissing > 0) {
        // skipBytes may skip fewer bytes than asked, so the loop continues until everything has
        // been discarded.
        final long lnSkipped = this.input.skipBytes(lnMissing);
        if (lnSkipped > 0) {
          lnMissing -= lnSkipped;
        } else {
          // somehow, skipping did not work; force it by reading a byte
          this.input.readByte();
          --lnMissing;
        }
      }
      // The position is checked against the size only after the bytes have been consumed, so
      // overrunning the size throws EOFException with the input already moved.
      advance(pnNumberOfBytes);
    }

  }

  /** getter */
  public final long getSize()
  {
    return this.size;
  }
  
  /** {@inheritDoc} */
  public final DataRange getAvailableRange()
  {
    return this.availableRange;
  }

  /** {@inheritDoc} */
  public final long getCurPos()
  {
    return this.curPos;
  }

  /** Seeks to given position in underlying data.
   * @param pnPos          Position to seek to.
   * @throws java.io.EOFException
   *   if given position is < 0 or > data size.
   * @throws java.io.IOException if any other problems occur.
   */
  public final void seek(final long pnPos)
          throws IOException
  {
    if (pnPos < 0 || pnPos > this.size) {
      throw new EOFException("EOF at " + this.size + ", cannot seek to "
                             + pnPos);
    }
    // curPos is set only after doSeek succeeds; seeking exactly to size is allowed and places the
    // position at EOF.
    doSeek(pnPos);
    this.curPos = pnPos;
  }

  /** Seeks to the given position in the data.
   * @param pnPos          New position.  Given value is validated by caller.
   * @throws java.io.IOException if an I/O error occurs.
   */
  protected abstract void doSeek(final long pnPos)
          throws IOException;

  /** Advances the current position by given offset in the data.
   * Given value is validated by this method.
   * @param pnOffset     Offset to advance by.
   * @throws java.io.EOFException if the new position
   *         would be past the end of the data.
   */
  private void advance(final int pnOffset)
          throws EOFException
  {
    final long lnNewPos = this.curPos + pnOffset;
    // The end is exclusive: reaching size exactly is allowed, and going one byte past it throws.
    if (lnNewPos > this.size) {
      throw new EOFException("EOF at " + this.size
                             + ", missing "
                             + (lnNewPos - this.size) + " bytes");
    }
    this.curPos = lnNewPos;
  }

}
