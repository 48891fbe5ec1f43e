package net.brirodor.sound.mp3;

import java.io.PrintWriter;
import java.util.List;

/**
 * <p>
 * Represents information about a variable bit rate MPEG audio stream.
 * </p>
 */
public interface MPEGVBRInfo
{
  /**
   * Returns the type of this information object. Will be <i>Xing</i>, <i>Info</i> or <i>VBRI</i>.
   * 
   * @return Returns the type of this information object.
   */
  public abstract String getType ();

  /**
   * Returns whether the last invocation of <code>readFrom()</code> found a valid instance of this
   * information object.
   * 
   * @return Returns whether the last invocation of <code>readFrom()</code> found a valid instance.
   */
  public abstract boolean isValid ();

  /**
   * Returns the offset in the current frame where variable bit rate information was found.
   * 
   * @return Returns the offset in the current frame where variable bit rate information was found.
   */
  public abstract int getOffsetInFrame ();

  /**
   * Returns the encoding quality of this data stream or <code>-1</code> if quality information is not
   * available.
   * 
   * @return Returns the encoding quality of this data stream.
   */
  public abstract int getQuality ();

  /**
   * Returns the apparent number of frames as indicated by the header information in this data stream
   * or <code>-1</code> if no frame count is available. The corrected value is returned by
   * <code>getRealFrameCount()</code>.
   * 
   * @return Returns the apparent number of frames or <code>-1</code> if no frame count is available.
   */
  public abstract int getApparentFrameCount ();

  /**
   * Returns the <i>real</i> number of frames as indicated by the header information in this data stream
   * or <code>-1</code> if no frame count is available. Unlike <code>getApparentFrameCount()</code> the
   * value returned by this method is corrected for the frame containing the header.
   * 
   * @return Returns the real number of frames or <code>-1</code> if no frame count is available.
   */
  public abstract int getRealFrameCount ();

  /**
   * Returns the apparent number of audio bytes as indicated by the header information in this data
   * stream or <code>-1</code> if no byte count is available. The corrected value is returned by
   * <code>getRealAudioByteCount()</code>.
   * 
   * @return Returns the apparent number of audio bytes or <code>-1</code> if no byte count is available.
   */
  public abstract int getApparentAudioByteCount ();

  /**
   * Returns the <i>real</i> number of audio bytes as indicated by the header information in this data
   * stream or <code>-1</code> if no byte count is available. Unlike
   * <code>getApparentAudioByteCount()</code> the value returned by this method excludes the size of
   * the frame containing the header.
   * 
   * @return Returns the real number of audio bytes or <code>-1</code> if no byte count is available.
   */
  public abstract int getRealAudioByteCount ();

  /**
   * Returns the apparent number of audio milliseconds as indicated by the header information in this
   * data stream or <code>-1</code> if no millisecond count is available. The corrected value is
   * returned by <code>getRealAudioDurationMillis()</code>.
   * 
   * @return Returns the apparent number of audio milliseconds or <code>-1</code> if this value cannot
   *         be calculated.
   */
  public abstract long getApparentAudioDurationMillis ();

  /**
   * Returns the <i>real</i> number of audio milliseconds as indicated by the header information in this
   * data stream or <code>-1</code> if no millisecond count is available. Unlike
   * <code>getApparentAudioDurationMillis()</code> the value returned by this method is based on the
   * real frame count.
   * 
   * @return Returns the real number of audio milliseconds or <code>-1</code> if this value cannot be
   *         calculated.
   */
  public abstract long getRealAudioDurationMillis ();

  /**
   * Returns whether this information object contains a seek table.
   * 
   * @return Returns whether this information object contains a seek table.
   */
  public abstract boolean hasSeekTable ();

  /**
   * Returns the seek table for the current frame or <code>null</code> if no seek table is available.
   * 
   * @return Returns the seek table for the current frame.
   */
  public abstract MPEGSeekTableInfo getSeekTable ();

  /**
   * Returns whether this instance allows the stream position to be adjusted using the internal seek
   * table.
   * 
   * @return Returns whether this instance allows the stream position to be adjusted using the internal
   *         seek table.
   */
  public abstract boolean isSeekPossible ();

  /**
   * Returns the number of entries in the seek table of this information object.
   * 
   * @return Returns the number of entries in the seek table of this information object.
   */
  public abstract int getSeekTableSize ();

  /**
   * Estimates the audio milliseconds at the specified offset by using the internal seek table.
   * 
   * @param offset the audio offset for which to estimate the number of milliseconds
   * @return Returns the number of milliseconds for the specified offset.
   */
  public abstract double estimateSeekMillisAtOffset (final long offset);

  /**
   * Calculates the audio offset that corresponds to the specified percentage of the audio value range
   * by using the internal seek table.
   * 
   * @param percentage the requested position as a percentage between 0.00 and 1.00
   * @return Returns an audio offset that corresponds to the specified percentage of the the audio value
   *         range.
   */
  public abstract long seekToPercentage (float percentage);

  /**
   * Calculates the audio offset that corresponds to the specified number of milliseconds by using the
   * internal seek table.
   * 
   * @param millis the requested position in milliseconds
   * @return Returns an audio offset that corresponds to the specified number of milliseconds.
   */
  public abstract long seekToMillis (long millis);

  /**
   * Checks the seek table of this information object for problems and records them by adding them to
   * the specified collection of MP3 exceptions.
   * 
   * @param exceptions the list to fill with exceptions
   */
  public abstract void reportSeekTableProblemsInto (List<MP3Exception> exceptions);

  /**
   * Prints information about this information object to the specified print writer.
   * 
   * @param outp the print writer to output the information to
   */
  public abstract void dump (PrintWriter outp);
}
