package net.brirodor.sound.mp3;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.HashTool;

/**
 * Settings for the process of gathering meta data for an MP3.
 */
public final class MP3MetaDataSettings
{
  // constants
  /**
   * Default tolerance on the checksum value of an Xing seek table. A value
   * of zero alerts only on perfect equalness.
   */
  public static final int XING_SEEK_TABLE_SUM_TOLERANCE = 128;
  
  /**
   * Default tolerance on the seek entries of an Xing seek table, relative to the
   * overall stream size.
   */
  public static final float XING_SEEK_TABLE_SEEK_TOLERANCE = 0.01f;
  
  
  // instance data
  /**
   * Whether consistency problems shall be detected and reported.
   */
  private final boolean detectConsistencyProblems;
  
  /**
   * Tolerance of the sum of an Xing VBR seek table. A value of <code>0</code> means
   * an absolute match.
   */
  private final int xingSeekTableSumTolerance;
  
  /**
   * Tolerance of the values in an Xing VBR seek table, as a fraction of the
   * file size.
   */
  private final float xingSeekTableSeekTolerance;
  
  
  // instance setup
  /**
   * Creates a new instance with consistency detection disabled and default
   * thresholds for seek table consistency detection. 
   */
  public MP3MetaDataSettings()
  {
    // Consistency detection is off by default, so the tolerances go unused until it is turned on.
    this(false, XING_SEEK_TABLE_SUM_TOLERANCE, XING_SEEK_TABLE_SEEK_TOLERANCE);
  }
  
  /**
   * Creates a new instance with the given setting for consistency detection and
   * default thresholds for seek table consistency detection. 
   * 
   * @param pbDetectConsistencyProblems detect and report consistency problems?
   */
  public MP3MetaDataSettings(final boolean pbDetectConsistencyProblems)
  {
    this(pbDetectConsistencyProblems, XING_SEEK_TABLE_SUM_TOLERANCE, XING_SEEK_TABLE_SEEK_TOLERANCE);
  }
  

  /**
   * 
   * Creates a new instance with the given settings.
   * 
   * @param pbDetectConsistencyProblems detect and report consistency problems?
   * @param pnXingSeekTableSumTolerance tolerance against the seek table checksum (&ge;0)
   * @param pfXingSeekTableSeekTolerance tolerance against the seek index entry (0..1)
   * 
   * @throws IllegalArgumentException if any of the requirements above are not met.
   */
  public MP3MetaDataSettings(
    final boolean pbDetectConsistencyProblems,
    final int pnXingSeekTableSumTolerance,
    final float pfXingSeekTableSeekTolerance)
  {
    super();
    this.detectConsistencyProblems = pbDetectConsistencyProblems;
    // Negative sum tolerances are rejected, so 0 is the strictest setting.
    this.xingSeekTableSumTolerance =
      ArgumentTool.nonNegativeValue(pnXingSeekTableSumTolerance, "pnXingSeekTableSumTolerance");
    // Range 0..1 as a fraction of size; the error names the argument pnXingSeekTableSeekTolerance.
    this.xingSeekTableSeekTolerance =
      ArgumentTool.valueInRange(pfXingSeekTableSeekTolerance, 0.0f, 1.0f, "pnXingSeekTableSeekTolerance");
  }


  // instance access
  /**
   * @return <code>true</code> if consistency problems shall be detected and reported.
   */
  public final boolean isDetectConsistencyProblems()
  {
    return this.detectConsistencyProblems;
  }


  /**
   * @return tolerance of the sum of an Xing VBR seek table.
   */
  public final int getXingSeekTableSumTolerance()
  {
    return this.xingSeekTableSumTolerance;
  }


  /**
   * @return tolerance of the values in an Xing VBR seek table.
   */
  public final float getXingSeekTableSeekTolerance()
  {
    return this.xingSeekTableSeekTolerance;
  }


  // overrides of java.lang.Object
  /**
   * Indicates whether some other object is "equal to" this one.
   * 
   * @param pSettings the reference object with which to compare
   *  (&ne;<code>null</code>). 
   * @return <code>true</code> if this object is the same as the obj argument;
   *  <code>false</code> otherwise.
   */
  public final boolean equals(final Object pSettings)
  {
    if (pSettings == this)
    {
      return true;
    }
    if (pSettings == null || this.getClass() != pSettings.getClass())
    {
      return false;
    }
    return isEqual(pSettings);
  }  // equals()


  /**
   * Determines whether this object is equal to another. 
   * 
   * @param pSettings the other object to compare for equality.
   * @return <code>true</code> if the other object is identical to this one;
   *         <code>false</code> otherwise.
   */
  private boolean isEqual(final Object pSettings)
  {
    final MP3MetaDataSettings lSettings = (MP3MetaDataSettings)pSettings;
    // Float == makes a NaN tolerance unequal to itself, though the range check above governs which
    // values get in.
    return 
    (
      this.detectConsistencyProblems == lSettings.detectConsistencyProblems
    )
    &&
    (
      this.xingSeekTableSumTolerance == lSettings.xingSeekTableSumTolerance
    )
    &&
    (
      this.xingSeekTableSeekTolerance == lSettings.xingSeekTableSeekTolerance
    )
    ;
  }  // isEqual()


  /**
   * Computes the hash code for this object.
   * 
   * @return The hash code for this object.
   */
  public final int hashCode()
  {
    return HashTool.combine(this.getClass().hashCode(), computeHashCode());
  }  // hashCode()
  

  /**
   * @return The hash code contribution of this object.
   */
  private int computeHashCode()
  {
    return HashTool.combine(
      new int[]{
        HashTool.compute(this.detectConsistencyProblems),
        HashTool.compute(this.xingSeekTableSumTolerance),
        HashTool.compute(this.xingSeekTableSeekTolerance)
      }
    );
  }  // computeHashCode()

  
}  // MP3MetaDataSettings
