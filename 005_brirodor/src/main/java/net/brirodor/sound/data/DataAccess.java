package net.brirodor.sound.data;

import java.io.Closeable;
import java.io.IOException;

/**
 * DataAccess interface.  Data access implementations provide the low level
 * access to raw data.
 * <p>
 * The interface closely matches {@link java.io.RandomAccessFile} because
 * very often a file is accessed that way.  However, there is also an
 * in-memory data access implemented by {@link DataAccessImplMemory}. </p>
 */
public interface DataAccess
 extends Closeable
{

  /** Gets number of bytes available for reading. Note that the return
   * value is always the same, even though the position may have moved.
   * For size-limited data access implementations this will be the number
   * of bytes up to the limit.
   * @return     Size in bytes.
   * @throws IOException if an I/O error occurs.
   */
  long getSize()
          throws IOException;

  /** Getter.
   * @return     Range of available data.  The returned start offset is
   *             usually 0.
   */
  DataRange getAvailableRange();

  /** Gets the current position within this data access.
   * @return the offset from the beginning of the data, in bytes,
   *  at which the next read occurs
   * @exception IOException if an I/O error occurs
   */
  long getCurPos()
          throws IOException;

  /** Seeks to given position in underlying data.
   * @param pnPos        Position to seek to.
   * @throws java.io.EOFException if pnPos is past the end of the data.
   * @throws java.io.IOException if other problems seeking data.
   */
  void seek(final long pnPos)
          throws IOException;

  /** Read one signed byte (8 bits) from current position.
   * @return     Byte read as a signed byte.
   * @throws java.io.IOException if underlying data exhausted or I/O error.
   */
  byte readByte()
          throws IOException;

  /** Read one unsigned byte (8 bits) from current position.
   * @return     Byte, as an integer with 0 <= value <= 255.
   * @throws java.io.IOException if underlying data exhausted or I/O error.
   */
  int readUnsignedByte()
          throws IOException;

  /** Read next bytes from underlying data up to buffer length.
   * @param buffer       Buffer to write data into.
   * @throws IOException if underlying data exhausted or I/O error.
   */
  void readFully(final byte[] buffer)
          throws IOException;

  /** Read next bytes from current position into buffer.
   * @param buffer       Buffer to write data into.
   * @param offset       Starting position with the buffer where
   *                     data should be saved at.
   * @param length       Number of bytes to be read.
   * @throws java.io.IOException if underlying data exhausted or I/O error.
   */
  void readFully(final byte[] buffer,
                 final int offset,
                 final int length)
          throws IOException;

  /** Discards next bytes in underlying data stream, starting from current
   * position and working toward the end.
   * @param pnNumberOfBytes      Number of bytes to be discarded.
   * @throws java.io.IOException if underlying data exhausted.
   */
  void discardBytes(final int pnNumberOfBytes)
          throws IOException;

}
