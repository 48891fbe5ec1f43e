package net.brirodor.sound.data;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import net.brirodor.util.Logger;

/**
 * Implementation of the {@link DataAccess} interface that provides data from
 * a {@link java.io.File}.
 *
 */
public final class DataAccessImplFile
  extends DataAccessImplBase
{

  /*-***********************************************************************
   * Logging.
   *************************************************************************/

  /** Logger. */
  private static final Logger logger = Logger.getLogger(DataAccessImplFile.class);


  /*-***********************************************************************
   * Fields.
   *************************************************************************/

  /** Determines whether this instance owns the underlying file.
      If set to true, the file is also closed at finalize time;
      close() always closes it. */
  private final boolean ownsFile;

  /** Random access to file. */
  private final RandomAccessFile file;

  /** Available data range within the file. */
  private final DataRange range;


  /*-***********************************************************************
   * Constructors.
   *************************************************************************/

  /** Constructor. Create an input from given file.
   * @param file Input file.
   * @throws IOException IO error from underlying file operations.
  */
  public DataAccessImplFile(final File file)
          throws IOException
  {
    // The file is opened here, so this instance owns it and also closes it at finalization.
    this(new RandomAccessFile(file, "r"), true);
  }

  /** Constructor.
   * @param file   Random access to file.
   * @throws java.io.IOException if error occurs accessing file size.
   */
  public DataAccessImplFile(final RandomAccessFile file)
          throws IOException
  {
    this(file, false);
  }

  /** Constructor.
   * @param pFile        Random access to file.
   * @param pRange       Available data range.
   * @throws java.io.IOException if error occurs determining valid file range.
   * @throws java.lang.IllegalArgumentException
   *         if the given range exceeds the amount of data available in file.
   */
  public DataAccessImplFile(final RandomAccessFile pFile,
                            final DataRange pRange)
          throws IOException
  {
    this(pFile, pRange, false);
  }

  /** Private constructor variant covering the whole file.
   * If the ownsFile parameter is set to true, this indicates
   * that this instance owns the file and once the instance
   * gets garbage collected, the file instance must be closed
   * as well.
   * @param file   Random access file, should not be null.
   * @param ownsFile Indicates if this instance owns the file.
   * @throws java.io.IOException when attempt to access file triggers error.
   */
  private DataAccessImplFile(final RandomAccessFile file,
                             final boolean ownsFile)
          throws IOException
  {
    this(file, DataRange.startToEnd(0, file.length()), ownsFile);
  }

  /** Private constructor.
   * If the ownsFile parameter is set to true, this indicates
   * that this instance owns the file and once the instance
   * gets garbage collected, the file instance must be closed
   * as well.
   * @param file   Random access file, should not be null.
   * @param pRange       Available data range.
   * @param ownsFile Indicates if this instance owns the file.
   * @throws java.io.IOException when attempt to access file triggers error.
   */
  private DataAccessImplFile(final RandomAccessFile file,
                             final DataRange pRange,
                             final boolean ownsFile)
          throws IOException
  {
    // Only the end of the range is checked against the file length; the start is taken as given.
    if (pRange.getEndOffset() > file.length()) {
      throw new IllegalArgumentException(pRange + " exceeds data available"
                                         + " in file: " + file.length());
    }
    this.ownsFile = ownsFile;
    this.file = file;
    this.range = pRange;
    if (file.getFilePointer() < pRange.getStartOffset()) {
      file.seek(pRange.getStartOffset());
    }
  }


  /*-***********************************************************************
   * {@link java.lang.Object}.
   *************************************************************************/

  /** Closes the file, if it is owned.
    * However, you should not rely on the exact timing this method is called;
    * instead {@link DataAccessImplFile#close()} should be used. */
  protected void finalize()
    throws Exception
  {
    try {
      // Only an owned file is closed here; a file passed in by the caller is left open until
      // close() is called.
      closeFile(false);
    } finally {
      try {
        super.finalize();
      } catch (final Throwable x) {
        // The Throwable from super.finalize is rethrown as an Exception or Error, since this
        // method declares only Exception.
        if (x instanceof Exception) {
          throw (Exception) x;
        } else if (x instanceof Error) {
          throw (Error) x;
        } else {
          throw new Exception("throwable of unknown kind: "
                              + x.getClass().getName(), x);
        }
      }
    }
  }


  /*-***********************************************************************
   * {@link net.brirodor.sound.data.DataAccess}.
   *************************************************************************/

  /** {@inheritDoc} */
  public final void close()
  {
    super.close();
    // close() closes the file even when it is not owned, so a caller's RandomAccessFile becomes
    // unusable afterwards.
    closeFile(true);
  }
  
  /** Closes the file, if it is owned or if forced.
   * @param pbForce      Indicates whether the close should be forced
   *                     ignoring file ownership.
   */
  private void closeFile(final boolean pbForce)
  {
    if (this.ownsFile || pbForce) {
      try {
        this.file.close();
      } catch (final IOException e) {
        logger.warn("error closing file", e);
      }
    }
  }
  
  /** {@inheritDoc} */
  public final byte readByte()
          throws IOException
  {
    final byte lByte = this.file.readByte();
    // The check comes after the read, so a read that crosses the range end consumes the bytes,
    // moves the pointer back to the end and throws EOFException.
    checkNotPastEnd();
    return lByte;
  }

  /** {@inheritDoc} */
  public final void readFully(final byte[] pBuffer)
          throws IOException
  {
    this.file.readFully (pBuffer);
    checkNotPastEnd();
  }

  /** {@inheritDoc} */
  public final void readFully(final byte[] pBuffer,
                              final int pOffset,
                              final int pLength)
          throws IOException
  {
    this.file.readFully(pBuffer, pOffset, pLength);
    checkNotPastEnd();
  }

  /** {@inheritDoc} */
  public final void discardBytes(final int pnNumberOfBytes)
          throws IOException
  {
    if (pnNumberOfBytes > 0) {
      int lnMissing = pnNumberOfBytes;
      while (lnMissing > 0) {
        final long lnSkipped = this.file.skipBytes(lnMissing);
        if (lnSkipped > 0) {
          lnMissing -= lnSkipped;
        } else {
          // somehow, skipping did not work; force it by reading a byte
          this.file.readByte();
          --lnMissing;
        }
      }
    }
    // Unlike the other implementations, the end check here runs even when the count is zero or
    // negative.
    checkNotPastEnd();
  }

  /** {@inheritDoc}
   * This will always equal: getAvailableRange().getLength().  */
  public final long getSize()
  {
    return this.range.getLength();
  }

  /** {@inheritDoc} */
  public final DataRange getAvailableRange()
  {
    return this.range;
  }

  /** {@inheritDoc} */
  public final long getCurPos()
          throws IOException
  {
    // Positions are absolute file offsets, not offsets relative to the range start.
    return this.file.getFilePointer();
  }

  /** {@inheritDoc} */
  public final void seek(final long pnPos)
          throws IOException
  {
    if (pnPos < this.range.getStartOffset()) {
      throw new IOException("cannot seek out of available range: " + pnPos);
    } else if (pnPos > this.range.getEndOffset()) {
      throw new EOFException("EOF at " + this.range.getEndOffset()
                             + ", cannot seek to " + pnPos);
    } else {
      // A position equal to the range end is accepted and places the pointer at EOF.
      this.file.seek(pnPos);
    }
  }


  /*-***********************************************************************
   * Helpers.
   *************************************************************************/

  /** Check that the file pointer was not pushed past the end pos.
   * If it was, the file pointer is moved back to the end pos.
   * @throws java.io.IOException if pos was past EOF.
   */
  private void checkNotPastEnd()
    throws IOException
  {
    if (this.file.getFilePointer() > this.range.getEndOffset()) {
      this.file.seek(this.range.getEndOffset());
      throw new EOFException("EOF at " + this.range.getEndOffset());
    }
  }

}
