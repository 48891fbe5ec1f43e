package net.brirodor.sound.mp3;

/**
 * <p>
 * Enumerates all MPEG versions that are supported by this package.
 * </p>
 */
public enum MPEGVersion
{
  MPEG_V_1, MPEG_V_2, MPEG_V_2_5;

  private static final long serialVersionUID = 5215227700094528155L;

  @Override
  public String toString ()
  {
    switch (this)
    {
    case MPEG_V_1:
      return "MPEG 1";

    case MPEG_V_2:
      return "MPEG 2";

    case MPEG_V_2_5:
      return "MPEG 2.5";

    // This branch is never reached while every constant has a case above.
    default:
      throw new IllegalStateException ("unsupported case: " + this);
    }
  }
}
