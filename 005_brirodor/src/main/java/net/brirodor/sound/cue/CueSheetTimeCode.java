package net.brirodor.sound.cue;

import net.brirodor.sound.cddb.CdromFormat;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.CompareTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.StringTool;

/**
 * CUE sheet time code.
 *
 */
public final class CueSheetTimeCode
        implements Comparable<CueSheetTimeCode>
{

  /** Minutes. */
  private final int minutes;

  /** Seconds. */
  private final int seconds;

  /** Frames.  75 frames make a second. */
  private final int frames;

  /** Creates zero time code. */
  public CueSheetTimeCode()
  {
    this.minutes = 0;
    this.seconds = 0;
    this.frames = 0;
  }

  /** Creates time code with given parts.
   * @param pnMinutes    Minutes, 0-99 allowed.
   * @param pnSeconds    Seconds, 0-59 allowed.
   * @param pnFrames     Frames, 0-74 allowed.  75 frames make a second.
   */
  public CueSheetTimeCode(final int pnMinutes,
                          final int pnSeconds,
                          final int pnFrames)
  {
    // Each part is range checked on its own, so the largest time code is 99:59:74 and no part ever
    // carries into the next.
    this.minutes = ArgumentTool.valueInRange(pnMinutes, 0, 99, "pnMinutes");
    this.seconds = ArgumentTool.valueInRange(pnSeconds, 0, 59, "pnSeconds");
    this.frames = ArgumentTool.valueInRange(pnFrames, 0, 74, "pnFrames");
  }

  /** Creates time code from given string representation.
   * @param pText        Time code as mm:ss:ff, e.g. "07:42:34" (= 7 minutes,
   *                     42 seconds, 34 frames, i.e. fractional part of seconds
   *                     expressed with 75Hz resolution).
   */
  public CueSheetTimeCode(final String pText)
  {
    final String[] lCols = StringTool.split(ArgumentTool.nonNullArgument(pText),
                                            ':');
    // Exactly three colon-separated columns are required; "07:42" or "01:02:03:04" is rejected
    // before any number is parsed.
    if (lCols.length != 3) {
      throw new IllegalArgumentException("invalid time code '" + pText + "'");
    }
    try {
      // Any parse or range failure, including an empty or non-numeric column, is rethrown below as
      // IllegalArgumentException with the whole text and the cause.
      this.minutes = ArgumentTool.valueInRange(Integer.parseInt(lCols[0], 10),
                                               0, 99);
      this.seconds = ArgumentTool.valueInRange(Integer.parseInt(lCols[1], 10),
                                               0, 59);
      this.frames = ArgumentTool.valueInRange(Integer.parseInt(lCols[2], 10),
                                              0, 74);
    } catch (final Exception e) {
      throw new IllegalArgumentException("invalid time code component '"
                                         + pText
                                         + "'", e);
    }
  }


  /** Getter.
   * @return     Minutes.
   */
  public final int getMinutes()
  {
    return this.minutes;
  }

  /** Getter.
   * @return     Seconds.
   */
  public final int getSeconds()
  {
    return this.seconds;
  }

  /** Getter.
   * @return     Frames, i.e. fractional part of seconds, 75 Hz resolution.
   */
  public final int getFrames()
  {
    return this.frames;
  }

  /** Gets the milliseconds from this time code.
   * @return     Time code in milliseconds.
   */
  public final long getMillis()
  {
    // The sum is formed in int and then widened, which is enough because it is at most 99*60+59 =
    // 5999 seconds.
    final long lnSeconds = (this.minutes * 60 + this.seconds);
    // Frames convert with integer division, so sub-millisecond parts are truncated: 34 frames give
    // 34*1000/75 = 453 ms, and "07:42:34" gives 462453 ms.
    return lnSeconds * 1000 + (this.frames * 1000 / CdromFormat.FRAMES_PER_SECOND);
  }


  // java.lang.Comparable

  public final int compareTo(final CueSheetTimeCode pOther)
  {
    if (this == pOther) {
      return 0;
    }
    if (pOther == null) {
      return 1;
    }
    // The class is final, so this branch is only reached when both classes are the same; different
    // classes would order by class name.
    if (getClass() != pOther.getClass()) {
      return getClass().getName().compareTo(pOther.getClass().getName());
    }
    return compareComponents(pOther);
  }

  private int compareComponents(final Object pOther)
  {
    final CueSheetTimeCode toOther = (CueSheetTimeCode) pOther;
    int lnIs;
    // Minutes, seconds and frames are compared in that order, which matches chronological order
    // because every part is bounded.
    lnIs = CompareTool.compare(this.minutes, toOther.minutes);
    if ((lnIs) != 0) {
      return lnIs;
    }
    lnIs = CompareTool.compare(this.seconds, toOther.seconds);
    if ((lnIs) != 0) {
      return lnIs;
    }
    lnIs = CompareTool.compare(this.frames, toOther.frames);
    if ((lnIs) != 0) {
      return lnIs;
    }
    return lnIs;
  }


  // java.lang.Object

  public final boolean equals(final Object pOther)
  {
    if (pOther == this) {
      return true;
    } else if ((pOther == null) || (getClass() != pOther.getClass())) {
      return false;
    } else {
      return equalComponents(pOther);
    }
  }

  private boolean equalComponents(final Object pOther)
  {
    final CueSheetTimeCode toOther = (CueSheetTimeCode) pOther;
    return ((this.minutes == toOther.minutes)
            && (this.seconds == toOther.seconds)
            && (this.frames == toOther.frames));
  }

  public final int hashCode()
  {
    // The class hash is mixed in to match equals, which also requires the same class.
    return HashTool.combine(getClass().hashCode(), componentHash());
  }

  private int componentHash()
  {
    return HashTool.combine(this.minutes, this.seconds, this.frames);
  }

  public String toString()
  {
    // Two-digit padding matches the "mm:ss:ff" input format, so the output of toString parses back
    // to an equal time code.
    return String.format("%1$02d:%2$02d:%3$02d",
                         this.minutes,
                         this.seconds,
                         this.frames);
  }

}
