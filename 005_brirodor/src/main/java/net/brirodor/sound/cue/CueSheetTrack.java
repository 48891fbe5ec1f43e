package net.brirodor.sound.cue;

import java.util.ArrayList;
import java.util.List;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * CUE sheet track.
 *
 */
public final class CueSheetTrack
{

  /** Track number.  The value should range from 1 to 99.  Normally the
    * first track is assigned track number 1, the second track
    * is assigned track number 2 and so on.  Note that
    * the set of track numbers does not necessarily need
    * to be consecutive. */
  private int number;

  /** Type of data in this track. Defined track types are:
   * AUDIO,   Audio/Music (2352).
   * CDG,     Karaoke CD+G (2448).
   * MODE1_2048,  CDROM Mode1 Data (cooked).
   * MODE1_2352,  CDROM Mode1 Data (raw).
   * MODE2_2336,  CDROM-XA Mode2 Data.
   * MODE2_2352,  CDROM-XA Mode2 Data.
   * CDI_2336,    CDI Mode2 Data.
   * CDI_2352,    CDI Mode2 Data.
   * Specified values indicate the sector size (in bytes).
   */
  private CueSheetTrackDataType type;

  /** Special flags indicating which stage of the recording this
   * track is, or what kind of data it contains. */
  private CueSheetFlags flags;

  /** International Standard Recording Code identifies each
   * track/piece of music.   This is represented by a
   * 12 digit alphanumeric code and using ISRC
   * within a CUE sheet is optional. */
  private String isrc;

  /** Meta data for this track. */
  private final CueSheetMetaData metaData;

  /** Pre-gap length on this track.  This may be null if
   * unspecified for this track. */
  private CueSheetTimeCode preGap;

  /** All indices within this track. */
  private final List<CueSheetIndex> indices;

  /** Post-gap length on this track.  This may be null if
    * unspecified for this track. */
  private CueSheetTimeCode postGap;

  /** Constructor. */
  public CueSheetTrack()
  {
    super();
    // Meta data and indices are created once and never replaced, so callers change them through
    // the returned objects rather than through setters.
    this.metaData = new CueSheetMetaData();
    this.indices = new ArrayList<CueSheetIndex>();
  }

  /** Getter.
   * @return     Track number.  Normally the first track is assigned
   *             track number 1, the second track is assigned track
   *             number 2 and so on.  Note that the set of track
   *             numbers does not necessarily need to be consecutive. */
  public final int getNumber()
  {
    return this.number;
  }

  /** Setter.
   * @param pNumber    Track number.  This should range from 1 to 99.
   *                   Track numbers need not be consecutive. */
  public final void setNumber(final int pNumber)
  {
    // No range check is made here, so numbers outside 1 to 99 are stored as given.
    this.number = pNumber;
  }

  /** Getter.
   * @return     Type of data in this track.  This may be null if
   *             unspecified for this track. */
  public final CueSheetTrackDataType getType()
  {
    return this.type;
  }

  /** Setter.
   * @param pType      Type of data in this track.  This may be null if
   *                   unspecified for this track. */
  public final void setType(final CueSheetTrackDataType pType)
  {
    // The writer calls toString on this type without a null check, so a track without a type
    // cannot be written.
    this.type = pType;
  }

  /** Getter.
   * @return     Special flags indicating which stage of the recording
   *             this track is, or what kind of data it contains.
   *             This may be null if unspecified for this track. */
  public final CueSheetFlags getFlags()
  {
    return this.flags;
  }

  /** Setter.
   * @param pFlags     Special flags indicating which stage of the
   *                   recording this track is, or what kind of data
   *                   it contains.  This may be
   *                   null if unspecified for this track. */
  public final void setFlags(final CueSheetFlags pFlags)
  {
    this.flags = pFlags;
  }

  /** International Standard Recording Code identifies each
   * track/piece of music.   This is represented by a
   * 12 digit alphanumeric code and using ISRC
   * within a CUE sheet is optional.
   * @return     ISRC or null if unspecified. */
  public final String getInternationalStandardRecordingCode()
  {
    return this.isrc;
  }

  /** International Standard Recording Code identifies each
   * track/piece of music.   This is represented by a
   * 12 digit alphanumeric code and using ISRC
   * within a CUE sheet is optional.
   * @param pISRC      ISRC or null if unspecified.
   */
  public final void setInternationalStandardRecordingCode(final String pISRC)
  {
    this.isrc = pISRC;
  }

  /** Getter.
   * @return     Meta data for this track.  This includes the title,
   *             performer, song writer and any extra remark lines. */
  public final CueSheetMetaData getMetaData()
  {
    return this.metaData;
  }

  /** Getter.
   * @return     Pre-gap length on this track.  This may be null if
   *             unspecified for this track. */
  public final CueSheetTimeCode getPreGap()
  {
    return this.preGap;
  }

  /** Setter.
   * @param pPreGap    Pre-gap length on this track.  This may be null if
   *                   unspecified for this track. */
  public final void setPreGap(final CueSheetTimeCode pPreGap)
  {
    this.preGap = pPreGap;
  }

  /** All indices within this track.
   * @return     Modifiable list of the indices within this track. */
   public final List<CueSheetIndex> getIndices()
  {
    // The live list is returned, and changes to it change this track, its equality and its hash
    // code.
    return this.indices;
  }

  /** Getter.
   * @return     Post-gap length on this track.  This may be null if
   *             unspecified for this track. */
  public final CueSheetTimeCode getPostGap()
  {
    return this.postGap;
  }

  /** Setter.
   * @param pPostGap   Post-gap length on this track.  This may be null if
   *                   unspecified for this track. */
  public final void setPostGap(final CueSheetTimeCode pPostGap)
  {
    this.postGap = pPostGap;
  }


  // java.lang.Object

  public final boolean equals(final Object pOther)
  {
    if (pOther == this) {
      return true;
    } else if ((pOther == null) || (getClass() != pOther.getClass())) {
      return false;
    } else {
      return equalFields(pOther);
    }
  }

  private boolean equalFields(final Object pOther)
  {
    final CueSheetTrack toOther = (CueSheetTrack) pOther;
    // All fields, including the mutable meta data and index list, take part in equality, so a
    // track used as a hash key must not be changed afterwards.
    return (   EqualTool.equals(this.number, toOther.number)
             && EqualTool.equals(this.type, toOther.type)
             && EqualTool.equals(this.flags, toOther.flags)
             && EqualTool.equals(this.isrc, toOther.isrc)
             && EqualTool.equals(this.metaData, toOther.metaData)
             && EqualTool.equals(this.preGap, toOther.preGap)
             && EqualTool.equals(this.indices, toOther.indices)
             && EqualTool.equals(this.postGap, toOther.postGap));
  }

  public final int hashCode()
  {
    return HashTool.combine(getClass().hashCode(), fieldsHash());
  }

  private int fieldsHash()
  {
    // The same fields as in equalFields feed the hash, and this must stay so to keep hashCode
    // consistent with equals.
    return HashTool.combine(HashTool.compute(this.number),
                            HashTool.compute(this.type),
                            HashTool.compute(this.flags),
                            HashTool.compute(this.isrc),
                            HashTool.compute(this.metaData),
                            HashTool.compute(this.preGap),
                            HashTool.compute(this.indices),
                            HashTool.compute(this.postGap));
  }

}
