package net.brirodor.sound.mp3;

/**
 * How was this file encoded in the first place?
 */
public enum LameVBRMethod
{
  /** Encoding method for this MP3 unknown. */
  UNKNOWN,
  
  /** Constant Bit Rate. */
  CBR,
    
  /** Average Bit Rate. */
  ABR,

  /** Variable Bit Rate, method 1. */
  VBR_1,

  /** Variable Bit Rate, method 2. */
  VBR_2,

  /** Variable Bit Rate, method 3. */
  VBR_3,

  /** Variable Bit Rate, method 4. */
  VBR_4,
  
  /** Constant Bit Rate 2 Pass. */
  CBR_2_PASS,

  /** Average Bit Rate 2 Pass. */
  ABR_2_PASS,

  /** Reserved. */
  RESERVED;
  
  /**
   * Enums are serialized by name, so this field has no effect on the serial form.
   */
  private static final long serialVersionUID = 4600536929120554058L;
}
