package net.brirodor.sound.cue;

/**
 * CUE sheet track data type.
 *
 */
public enum CueSheetTrackDataType
{

  /** Audio/Music (2352). */
  AUDIO,

  /** Karaoke CD+G (2448). */
  CDG,

  /** CDROM Mode1 Data (cooked). */
  MODE1_2048,

  /** CDROM Mode1 Data (raw). */
  MODE1_2352,

  /** CDROM-XA Mode2 Data. */
  MODE2_2336,

  /** CDROM-XA Mode2 Data. */
  MODE2_2352,

  /** CDI Mode2 Data. */
  CDI_2336,

  /** CDI Mode2 Data. */
  CDI_2352

  ;

  /**
   * Enums are serialized by name, so this value has no effect on their serial form.
   */
  private static final long serialVersionUID = -440188448190319600L;

}
