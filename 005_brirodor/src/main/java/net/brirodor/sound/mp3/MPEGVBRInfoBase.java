/*
 * Holds the fields that every variable bit rate header reports: type name, offset in the frame,
 * quality, frame and byte counts and durations, each in an apparent and a real form. The two
 * concrete readers fill these through the protected setters while parsing, and callers read them
 * through the final getters. Counts, durations and quality start at -1, meaning unknown, until a
 * reader sets them. The seek methods return neutral defaults for readers that do not override
 * them. A shared helper decodes the big-endian integers those readers parse.
 */
package net.brirodor.sound.mp3;

import java.io.IOException;
import java.io.PrintWriter;

import net.brirodor.sound.data.DataAccess;
import net.brirodor.util.ArgumentTool;

/**
 * <p>
 * A superclass for all classes that implement <code>MPEGVBRInfo</code>. This class implements most
 * methods of the interface with a default behavior and adds support for the information fields of all
 * variable bit rate segments found in an MPEG audio stream.
 * </p>
 */
public abstract class MPEGVBRInfoBase implements MPEGVBRInfo
{
  /**
   * Kept non-empty: both the constructor and setType pass the value through the same ArgumentTool
   * check.
   */
  private String type;
  /**
   * Unlike the fields below, this one is not preset to -1 and stays 0 until a reader sets it.
   */
  private int offsetInFrame;
  private int quality;
  private int apparentFrameCount;
  private int realFrameCount;
  private int apparentAudioByteCount;
  private int realAudioByteCount;
  private long apparentAudioDurationMillis;
  private long realAudioDurationMillis;

  //------------------------------------------------------------------
  //
  // ctor
  //

  protected MPEGVBRInfoBase (final String pTypeName)
  {
    super ();

    // -1 is the "unknown" marker that the interface getters promise; dump relies on it by printing
    // "unknown" for any negative value.
    this.quality = -1;
    this.apparentFrameCount = -1;
    this.realFrameCount = -1;
    this.apparentAudioByteCount = -1;
    this.realAudioByteCount = -1;

    this.apparentAudioDurationMillis = -1;
    this.realAudioDurationMillis = -1;

    this.type = ArgumentTool.nonEmptyString (pTypeName, "pTypeName");
  }

  //------------------------------------------------------------------
  //
  // interface MPEGVBRInfo
  //
  // class MPEGVBRInfoBase
  //

  @Override
  public final String getType ()
  {
    return this.type;
  }

  protected final void setType (final String pTypeName)
  {
    this.type = ArgumentTool.nonEmptyString (pTypeName, "pTypeName");
  }

  @Override
  public final int getOffsetInFrame ()
  {
    return this.offsetInFrame;
  }

  protected final void setOffsetInFrame (int pOffsetInFrame)
  {
    this.offsetInFrame = pOffsetInFrame;
  }

  @Override
  public final int getQuality ()
  {
    return this.quality;
  }

  protected final void setQuality (int pQuality)
  {
    this.quality = pQuality;
  }

  @Override
  public final int getApparentFrameCount ()
  {
    return this.apparentFrameCount;
  }

  protected final void setApparentFrameCount (final int pFrameCount)
  {
    this.apparentFrameCount = pFrameCount;
  }

  @Override
  public final int getRealFrameCount ()
  {
    return this.realFrameCount;
  }

  protected final void setRealFrameCount (final int pFrameCount)
  {
    this.realFrameCount = pFrameCount;
  }

  @Override
  public final int getApparentAudioByteCount ()
  {
    return this.apparentAudioByteCount;
  }

  protected final void setApparentAudioByteCount (final int pByteCount)
  {
    this.apparentAudioByteCount = pByteCount;
  }

  @Override
  public final int getRealAudioByteCount ()
  {
    return this.realAudioByteCount;
  }

  protected final void setRealAudioByteCount (final int pByteCount)
  {
    this.realAudioByteCount = pByteCount;
  }

  @Override
  public final long getApparentAudioDurationMillis ()
  {
    return this.apparentAudioDurationMillis;
  }

  protected final void setApparentAudioDurationMillis (final long pDurationMillis)
  {
    this.apparentAudioDurationMillis = pDurationMillis;
  }

  @Override
  public final long getRealAudioDurationMillis ()
  {
    return this.realAudioDurationMillis;
  }

  protected final void setRealAudioDurationMillis (final long pDurationMillis)
  {
    this.realAudioDurationMillis = pDurationMillis;
  }

  /**
   * Without an override, the object reports no table at all: false here, null from getSeekTable,
   * size 0, and 0 from every seek and estimate call.
   */
  @Override
  public boolean hasSeekTable ()
  {
    return false;
  }

  @Override
  public MPEGSeekTableInfo getSeekTable ()
  {
    return null;
  }

  @Override
  public boolean isSeekPossible ()
  {
    return false;
  }

  @Override
  public int getSeekTableSize ()
  {
    return 0;
  }

  @Override
  public double estimateSeekMillisAtOffset (long offset)
  {
    return 0;
  }

  @Override
  public long seekToPercentage (final float percentage)
  {
    return 0;
  }

  @Override
  public long seekToMillis (final long millis)
  {
    return 0;
  }

  @Override
  public void dump (final PrintWriter outp)
  {
    outp.println ("VBR Info:");
    outp.println ("- type:           " + this.type);
    // Any negative count prints as "unknown", not only -1, so a reader that stores a negative
    // difference also shows as unknown.
    outp.println ("- total frames:   " + ((this.apparentFrameCount >= 0) ? Integer.toString (this.apparentFrameCount) : "unknown"));
    outp.println ("  real frames:    " + ((this.realFrameCount >= 0) ? Integer.toString (this.realFrameCount) : "unknown"));
    outp.println ("- total audio:    " + ((this.apparentAudioByteCount >= 0) ? this.apparentAudioByteCount + " bytes" : "unknown"));
    outp.println ("  real audio:     " + ((this.realAudioByteCount >= 0) ? this.realAudioByteCount + " bytes" : "unknown"));
    outp.println ("- total duration: " + ((this.apparentAudioDurationMillis >= 0) ? this.apparentAudioDurationMillis + " ms" : "unknown"));
    outp.println ("  real duration:  " + ((this.realAudioDurationMillis >= 0) ? this.realAudioDurationMillis + " ms" : "unknown"));
    outp.println ("- quality:        " + ((this.quality >= 0) ? Integer.toString (this.quality) : "unknown"));
  }

  //------------------------------------------------------------------
  //
  // services
  //
  // class MPEGVBRInfoBase
  //

  protected static int readBigEndianInteger (final DataAccess pDataAccess, final int pByteCount) throws IOException
  {
    // Reads pByteCount unsigned bytes, most significant first; a count of 0 reads nothing and
    // returns 0.
    int data = 0;

    for (int i = 0; i < pByteCount; i++)
    {
      final int b = pDataAccess.readUnsignedByte ();
      // Each step shifts the earlier bytes up by 8 bits, e.g. bytes 0x01 0x2C give (0x01 << 8) |
      // 0x2C = 300. With four bytes a first byte of 0x80 or more sets the sign bit, so the result
      // is negative. Beyond four bytes the leading bytes are shifted out of the int.
      data = (data << 8) | b;
    }

    return data;
  }
}
