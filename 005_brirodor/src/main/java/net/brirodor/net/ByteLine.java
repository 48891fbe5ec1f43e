package net.brirodor.net;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import net.brirodor.util.Assignable;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.HashTool;

/**
 * Represents a line of uninterpreted bytes.
 */
public final class ByteLine implements Assignable<ByteLine>, Duplicatable<ByteLine>
{
  /**
   * The line feed character, which is the line separator character on
   * UNIX systems.
   */
  private static final int LINE_FEED = 10;

  /**
   * The carriage return character, which along with a line feed is the line
   * separator sequence on Windows systems.
   */
  private static final int CARRIAGE_RETURN = 13;

  /**
   * Never holds a line feed or carriage return byte; null means no bytes at all. Through setBytes
   * and getBytes the array is shared with callers.
   */
  private byte[] bytes;

  //
  // construction
  //
  
  /**
   * Constructs an empty line. The array returned from
   * {@link #getBytes getBytes()} will be <code>null</code>.
   */
  public ByteLine()
  {
    super();
  }

  /**
   * Constructs a line from an array of bytes.
   * 
   * @param pBytes an array of (at least conceptually) uninterpreted bytes
   * 
   * @exception java.lang.IllegalArgumentException if the byte array contains
   * line-separating characters (line feed or carriage return)
   */
  public ByteLine(final byte[] pBytes)
  {
    super();

    // this will make a reference copy of the array (not a duplicate!)
    setBytes(pBytes);
  }

  /**
   * Constructs a new instance by duplicating all values of another instance.
   * This ensures that no instance data is shared between the
   * original instance and the duplicate instance (i.e. no
   * reference to the array of the original instance is kept on
   * the duplicate instance) in order to avoid any side-effects
   * between the duplicates on data changes.
   * 
   * @param pByteLine    the line instance to be duplicated
   */
  public ByteLine(final ByteLine pByteLine)
  {
    super();

    copyFrom(pByteLine);
  }

  /**
   * Returns a copy of this object.
   * 
   * @return a copy of this object
   */
  public ByteLine duplicate()
  {
    return DuplicateTool.checkDuplicated(
      this,
      new ByteLine(this));
  }

  /**
   * Assigns the value of another instance to this instance,
   * thus implementing interface {@link Assignable Assignable}.
   * 
   * @param pValue       the instance to be assigned.
   */
  public final void assign(final ByteLine pValue)
  {
    if (super.getClass() != pValue.getClass())
    {
      throw new ClassCastException(
          "cannot assign "
        + pValue.getClass()
        + " to "
        + super.getClass());
    }
    if (pValue != this)
    {
      doAssign(pValue);
    }
  }

  protected void doAssign(final Object pThat)
  {
    copyFrom((ByteLine)pThat);
  }

  //
  // access to data
  //

  /**
   * Returns the length of the contained byte list.
   * 
   * @return <code>0</code> if {@link #getBytes getBytes()} returns
   * <code>null</code>
   */
  public final int length()
  {
    // A null array and an empty array both count as length 0.
    return (bytes == null) ? 0 : bytes.length;
  }

  /**
   * Returns a reference of the internal byte array contained
   * in this <code>ByteLine</code>.
   *
   * @return the array of bytes contained in this <code>ByteLine</code>
   */
  public final byte[] getBytes()
  {
    return bytes;
  }

  /**
   * Takes over the contents of the specified byte array into this
   * <code>ByteLine</code>. Note that no copy of the specified array is made:
   * a reference to <code>pBytes</code> will be kept in this
   * <code>ByteLine</code>.
   * <p>
   * A <code>null</code> or empty array is allowed;
   * {@link #getBytes getBytes()} will return this array afterwards.
   * 
   * @param pBytes       the byte array to become the internal array of the
   * <code>ByteLine</code>; may be <code>null</code>
   * 
   * @exception java.lang.IllegalArgumentException if the byte array contains
   * line-separating characters (line feed or carriage return)
   */
  public final void setBytes(final byte[] pBytes)
  {
    // a line may not contain any line feed or carriage return bytes
    if (pBytes != null)
    {
      final int lByteCount = pBytes.length;
      int i;
      byte lByte;
      for(i = 0; i < lByteCount; i++)
      {
        lByte = pBytes[i];
        if ((lByte == LINE_FEED) || (lByte == CARRIAGE_RETURN))
        {
          throw new IllegalArgumentException(
              "line byte-array contains new-line character: 0x0"
            + Integer.toHexString(lByte));
        }
      }
    }
    // Assigned only after the whole array has passed, so a rejected array leaves the previous
    // bytes in place.
    bytes = pBytes;
  }

  /**
   * Returns a subline of this line.
   * 
   * @param pStartPos    the offset of the subline (use 0 for a "full clone" of
   * this line)
   * 
   * @return the new subline
   * 
   * @exception java.lang.IllegalArgumentException if pStartPos is negative or
   * greater than {@link #length length()}
   */
  public final ByteLine subline(final int pStartPos)
  {
    final int lnBytes = (bytes == null) ? 0 : bytes.length;
    if ((pStartPos < 0) || (pStartPos > lnBytes))
    {
      throw new IllegalArgumentException(
          "pnStartPos must be in [0.." + lnBytes + ")");
    }

    final int lnSublineBytes = lnBytes - pStartPos;
    final ByteLine lSubline = new ByteLine();
    if (lnSublineBytes > 0)
    {
      // copy the relevant bytes
      final byte[] lSublineBytes = new byte[lnSublineBytes];
      System.arraycopy(
        bytes, pStartPos,
        lSublineBytes, 0, lnSublineBytes);
      // Set directly, since bytes taken from an existing line hold no separator. With no bytes
      // left, bytes stays null, so subline(length()) yields an empty line whose getBytes() is
      // null.
      lSubline.bytes = lSublineBytes;
    }
    return lSubline;
  }

  //
  // special access to data
  //

  /**
   * Returns the bytes decoded into a <code>String</code> with a
   * specified character set.
   * 
   * @param pCharsetName      the character set to be used for decoding all
   * bytes of the line into a string, or <code>null</code> for the platform
   * default character set
   * 
   * @return the bytes decoded into a <code>String</code>, or
   * <code>null</code> if there are no bytes
   * 
   * @exception java.io.UnsupportedEncodingException if the character set is not
   * supported
   * 
   * @see #getBytesAsASCIIString getBytesAsASCIIString()
   */
  public final String getBytesAsString(String pCharsetName)
    throws UnsupportedEncodingException
  {
    //
    // decode the bytes into a string
    //
    String lLineAsString = null;
    // An empty non-null array decodes to "", and only a null array gives null.
    if (bytes != null)
    {
      lLineAsString = (pCharsetName == null)
          ? new String(bytes)
          : new String(bytes, pCharsetName);
    }
    return lLineAsString;
  }

  /**
   * Returns the bytes decoded into a <code>String</code> by using the ASCII
   * character set for decoding.
   * 
   * @return the bytes decoded into a <code>String</code>, or
   * <code>null</code> if there are no bytes
   */
  public final String getBytesAsASCIIString()
  {
    try
    {
      return getBytesAsString("US-ASCII");
    }
    catch(UnsupportedEncodingException pUee)
    {
      // this should never happen, because every Java implementation
      // must support US-ASCII
      throw new IllegalStateException(
        "US-ASCII charset not supported: "
        + ExceptionTool.getMessageOf(pUee));
    }
  }

  //
  // read
  //

  /**
   * Reads a line consisting of uninterpreted bytes from a source.
   * <p>
   * Interpreting the bytes in any way (e.g. decoding them with any character
   * reader in order to obtain a <code>String</code> object) is left to the
   * caller.
   * 
   * @param pSource      the source to read from
   * 
   * @return the line read from the stream, without the line terminating
   * character(s), or <code>null</code> if the end of the stream has been
   * reached before any byte was read. For an empty line,
   * {@link #getBytes getBytes()} of the returned line will return
   * <code>null</code>
   * 
   * @exception java.io.IOException if an error occurs during processing of the
   * source.
   *
   * @exception java.lang.IllegalArgumentException if the source does not
   * support a mark()/reset() mechanism
   */
  public static ByteLine readFrom(
      final BufferedInputStream pSource)
    throws IOException
  {
    // Checked before reading so that no byte is consumed from a stream that cannot take the CR
    // look-ahead below.
    if (!pSource.markSupported())
    {
      throw new IllegalArgumentException("pSource must support mark()");
    }

    ByteLine lnnLine = null;

    // read the first byte - if there is none, we are at the end of the stream
    int lnnbNextReadByte = pSource.read();
    if (lnnbNextReadByte >= 0)
    {
      // From here on a line object is returned even for an empty line. Its bytes stay null when
      // the first byte is already a CR or LF, so "\n" yields an empty line, not null.
      lnnLine = new ByteLine();

      // is this possibly an empty line?
      if ((lnnbNextReadByte != CARRIAGE_RETURN) && (lnnbNextReadByte != LINE_FEED))
      {
        // we will not know how large the line will finally get, so collect
        // the bytes in fixed-size buffers and join them at the end
        final int LOCALBUF_SIZE = 4096;
        ArrayList          lArrayOfLocalBuffers    = null;

        int                lnBytesInCurrentBuffer  = 0;
        byte[]             lCurrBuffer             = new byte[LOCALBUF_SIZE];

        boolean lbEof = false;
        do
        {
          // is the buffer full?
          if (lnBytesInCurrentBuffer >= LOCALBUF_SIZE)
          {
            // see whether we have an array of buffers
            if (lArrayOfLocalBuffers == null)
            {
              lArrayOfLocalBuffers = new ArrayList();
            }

            // keep the full buffer
            lArrayOfLocalBuffers.add(lCurrBuffer);

            // prepare the new current buffer
            lCurrBuffer = new byte[LOCALBUF_SIZE];

            // position right at the beginning of the new buffer
            lnBytesInCurrentBuffer  = 0;
          }

          // copy the next read byte to the [up to now] last local buffer
          lCurrBuffer[lnBytesInCurrentBuffer] = (byte)lnnbNextReadByte;

          // reposition right beyond the last byte
          lnBytesInCurrentBuffer++;

          // read the next byte - if there is none, we are at the end of the stream
          lnnbNextReadByte = pSource.read();
          lbEof = (lnnbNextReadByte < 0);

          // the line is terminated by a carriage return (optionally followed
          // by a line feed) or by a line feed only
        }
        while(!lbEof
              && (lnnbNextReadByte != CARRIAGE_RETURN)
              && (lnnbNextReadByte != LINE_FEED));

        // size the byte array of the line accordingly
        final int lnLocalBufferCount =
          (lArrayOfLocalBuffers == null)
            ? 0 : lArrayOfLocalBuffers.size();
        // Worked example: a 10000-byte line leaves two full buffers in the list and 1808 bytes in
        // the current one, giving 2 * 4096 + 1808 = 10000. A line of exactly 4096 bytes never
        // creates the list, because a buffer is stored only when another byte must be written.
        byte[] lBytes =
          new byte[(lnLocalBufferCount * LOCALBUF_SIZE) + lnBytesInCurrentBuffer];
        int lnBytesAdded = 0;

        // add the full buffers and the bytes from the current buffer
        int lnLocalBufferIdx;
        for(lnLocalBufferIdx = 0; lnLocalBufferIdx < lnLocalBufferCount; lnLocalBufferIdx++)
        {
          System.arraycopy(
            lArrayOfLocalBuffers.get(lnLocalBufferIdx), 0,
            lBytes, lnBytesAdded,
            LOCALBUF_SIZE);
          lnBytesAdded += LOCALBUF_SIZE;
        }
        System.arraycopy(
          lCurrBuffer, 0,
          lBytes, lnBytesAdded,
          lnBytesInCurrentBuffer);

        // Assigned directly rather than through setBytes: the loop stops before any CR or LF, so
        // the collected bytes cannot hold a separator and a second scan is not needed.
        lnnLine.bytes = lBytes;
      }

      // if we received a carriage return, check for the presence of a following line feed
      if (lnnbNextReadByte == CARRIAGE_RETURN)
      {
        // Only after a CR is one more byte examined, and mark(1) lets it be pushed back. For
        // "ab\rcd" the call returns "ab" and leaves the stream at 'c'. For "ab\r\ncd" the LF is
        // consumed as well. A CR at the very end of the stream reads -1 here, and the next call
        // then returns null.
        pSource.mark(1);

        // if the next character is not a line feed, reset the stream to the mark
        // set above - this will leave us behind the last consumed byte of the
        // uninterpreted line read above
        if (pSource.read() != LINE_FEED)
        {
          pSource.reset();
        }
      }
    }
    return lnnLine;
  }

  //
  // equals, hashCode
  //

  public final boolean equals(final Object pObject)
  {
    if (pObject == this)
    {
      return true;
    }
    return
      (pObject != null)
      && (super.getClass() == pObject.getClass())
      && isEqual(pObject);
  }

  /**
   * Compares the byte arrays of all entities.
   * 
   * @param pObject      the entity to be compared with this instance, which is
   * known to be of the same type as this instance
   * 
   * @return <code>true</code> iff the byte arrays of the entities are equal
   */
  protected boolean isEqual(
    Object pObject)
  {
    final ByteLine lThat = (ByteLine)pObject;
    return EqualTool.equals(bytes, lThat.bytes);
  }

  public final int hashCode()
  {
    // make the hash code prejudiced against other classes
    return HashTool.combine(super.getClass().hashCode(), computeHashCode());
  }

  /**
   * Returns a hash code based on the byte array of the byte-line.
   * 
   * @return a hash code for this instance
   */
  protected int computeHashCode()
  {
    return HashTool.compute(bytes);
  }

  //
  // toString
  //

  /**
   * Returns a <code>String</code> to be used for meaningful textual display.
   */
  public String toString()
  {
    // Shows "null" instead of a length, so an unset line can be told from an empty array, e.g.
    // ByteLine[null] versus ByteLine[0].
    return("ByteLine[" + ((bytes == null)
            ? "null"
            : Integer.toString(bytes.length))
           + "]");
  }

  //
  // helpers
  //

  private void copyFrom(final ByteLine pByteLine)
  {
    // No separator check here: setBytes, subline and readFrom already keep CR and LF out of the
    // source line.
    bytes =         DuplicateTool.duplicate(pByteLine.bytes);
  }
}

// no further classes after this point
