/*
 * Defines the three MPEG audio layers as an enum whose toString gives each constant a
 * Roman-numeral label such as "Layer II" in place of its constant name.
 */
package net.brirodor.sound.mp3;

public enum MPEGLayer
{
  ////////////////////////////////////////////////////////////////////////////////
  // Public Static Constants
  ////////////////////////////////////////////////////////////////////////////////

  /**
   * MPEG Layer #1.
   */
  MPEG_LAYER_1,

  /**
   * MPEG Layer #2.
   */
  MPEG_LAYER_2,

  /**
   * MPEG Layer #3.
   */
  MPEG_LAYER_3;

  ////////////////////////////////////////////////////////////////////////////////
  // Private Static Constants
  ////////////////////////////////////////////////////////////////////////////////

  private static final long serialVersionUID = -318_006_275_597_080_957L;

  ////////////////////////////////////////////////////////////////////////////////
  // Implementation of java.lang.Object Class
  ////////////////////////////////////////////////////////////////////////////////

  @Override
  public String toString()
  {
    // The cases cover every constant, so the default branch runs only if a constant is added
    // without its own label here; it then throws IllegalStateException instead of returning a
    // name.
    return switch (this){
      case MPEG_LAYER_1 -> "Layer I";
      case MPEG_LAYER_2 -> "Layer II";
      case MPEG_LAYER_3 -> "Layer III";
      default -> throw new IllegalStateException("unsupported case: " + this);
    };
  }
}
