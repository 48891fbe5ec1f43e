package net.brirodor.sound.mp3;

/**
 * Possible kinds of timestamps for ID3v2 frames.
 */
public enum ID3v2TimestampKind
{
  /**
   * Absolute time, in frames.
   */
  ABS_FRAMES,
  
  /**
   * Absolute time, in milliseconds.
   */
  ABS_MILLIS,
  
  /**
   * Invalid, just here to make sure the default switch case for this
   * enum will be revised should this enum change.
   */
  INVALID;
  
  /**
   * Enums are serialized by name, so this field has no effect on the serial form.
   */
  private static final long serialVersionUID = -1864419827676275880L;
}
