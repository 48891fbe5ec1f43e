package net.brirodor.sound.mp3;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.brirodor.util.ArgumentTool;

/**
 * Filtered input stream reader that provides transparent desynchronization
 * protection handling for ID3v2 block operations.
 */
public final class ID3v2UnsyncInputStream
extends FilterInputStream
{
  /**
   * State of the stream: -2 before the first read, -1 after end of stream, otherwise the last byte
   * returned.
   */
  private int lastByte = -2;
  
  /**
   * Creates a new instance.
   *
   * @param pInput the input for this stream (&ne;<code>null</code>).
   * 
   * @throws IllegalArgumentException if any of the requirements above are not met.
   */
  public ID3v2UnsyncInputStream(final InputStream pInput)
  {
    super(ArgumentTool.nonNullArgument(pInput));
  }
  

  /**
   * Reads the next byte of data in this input stream.
   *
   * @return next byte of data, or <code>-1</code> if the end of the
   *           stream is reached.
   */
  @Override
  public final int read() throws IOException
  {
    // Only a 0x00 right after a returned 0xff is dropped; the pair 0xff 0x00 0x41 yields 0xff then
    // 0x41.
    switch(this.lastByte)
    {
      case (-2):
        // 1st read
        this.lastByte = this.in.read();
        break;

      case (-1):
        // Reading again after end of stream returns -1 again.
        return -1;

      default:  // lastbyte != -1 && lastbyte != -2
        if (this.lastByte == 0xff)
        {
          // we read a 0xff at the end of the previous request, so check if we need to
          // skip a 0x00 now
          this.lastByte = this.in.read();
          // Only one 0x00 is dropped per 0xff; 0xff 0x00 0x00 yields 0xff then 0x00.
          if (this.lastByte == 0x00)
          {
            this.lastByte = this.in.read();
          }
        }
        else
        {
          this.lastByte = this.in.read();
        }
        break;
    }
    return this.lastByte;
  }  // read()
  
  
  /**
   * Reads up to <code>pnLen</code> bytes of data from this input stream,
   * removing synchronization protection information in the stream (0x00 
   * byte after a 0xff).
   *
   * @param pnB the buffer into which the data is read.
   * @param pnOff the start offset of the data.
   * @param pnLen the maximum number of bytes to read.
   *
   * @return the actual number of bytes read, or <code>-1</code> if the
   *           end of the stream has been reached.
   */
  @Override
  public final int read(byte[] pnB, int pnOff, int pnLen) throws IOException
  {
    int lnRead = 0;
    int lnValue;

    // Keeps the start offset so the count can be worked out from how far pnOff moved.
    int lnResult = pnOff;
    // Reads byte by byte through read(), so dropping the sync bytes applies here as well; a zero
    // pnLen returns 0.
    while (lnRead < pnLen)
    {
      lnValue = this.read();
      if (lnValue != -1)
      {
        pnB[pnOff] = (byte)lnValue;
        lnRead++;
        pnOff++;
      }
      else
      {
        // Once some bytes are copied, end of stream gives a short count now; the next call then
        // returns -1.
        if (lnRead == 0)
        {
          return -1;
        }
        break;
      }
    }
    return pnOff - lnResult;
  }
  

  /**
   * Skips over and discards <code>pnToSkip</code> bytes of data from this
   * input stream.
   *
   * @param pnToSkip the number of bytes to be skipped.
   *
   * @return the actual number of bytes skipped.
   */
  @Override
  public final long skip(long pnToSkip) throws IOException
  {
    // Skipping reads every byte, so skipped counts leave out the dropped sync bytes, matching
    // read().
    for (long lnSkipped = 0 ; lnSkipped < pnToSkip ; lnSkipped++)
    {
      if (this.read() == -1)
      {
        return lnSkipped;
      }
    }
    return pnToSkip;
  }


  /**
   * (Unsupported operation)
   * </p>
   * 
   * @param pnReadlimit unused
   */
  @Override
  public final void mark(int pnReadlimit)
  {
    // Marking can't work, since lastByte state would not roll back with the wrapped stream.
    throw new UnsupportedOperationException();    
  }


  /**
   * (Unsupported operation)
   */
  @Override
  public final void reset()
  {
    throw new UnsupportedOperationException();
  }
  
  
  /**
   * @return <code>false</code>
   */
  @Override
  public final boolean markSupported()
  {
    return false;
  }
}
