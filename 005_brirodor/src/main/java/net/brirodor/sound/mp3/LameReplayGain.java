package net.brirodor.sound.mp3;

import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.HashTool;

/**
 * Replay gain information in a Lame tag.
 */
public final class LameReplayGain
implements Duplicatable<LameReplayGain>
{
  // instance data
  private float peakSignalAmplitude;
  /**
   * All three fields start at 0, which isInit treats as holding no replay gain data.
   */
  private float radioGainAdjustment;
  private float audiophileGainAdjustment;


  // instance setup
  /**
   * Creates a new instance.
   */
  public LameReplayGain()
  {
    // Values are set later by package-internal setters; until then isInit returns true.
    super();
  }
  
  
  /**
   * Copy constructor.
   *
   * @param pReplayGain the <code>LameReplayGain</code> to copy (&ne;<code>null</code>).
   */
  public LameReplayGain(final LameReplayGain pReplayGain)
  {
    super();
    this.peakSignalAmplitude = pReplayGain.peakSignalAmplitude;
    this.radioGainAdjustment = pReplayGain.radioGainAdjustment;
    this.audiophileGainAdjustment = pReplayGain.audiophileGainAdjustment;
  }


  public LameReplayGain duplicate()
  {
    return DuplicateTool.checkDuplicated(this, new LameReplayGain(this));
  }

  // instance access
  /**
   * @return <code>true</code> if all values in this instance are 0.
   */
  public final boolean isInit()
  {
    // A field of -0.0f also counts as 0 here, since float == treats the two zeros as equal.
    return
      (this.peakSignalAmplitude == 0)
      &&
      (this.radioGainAdjustment == 0)
      &&
      (this.audiophileGainAdjustment == 0)
    ;
  }


  /**
   * @return peak signal amplitude.
   */
  public final float getPeakSignalAmplitude()
  {
    return this.peakSignalAmplitude;
  }

  /**
   * Sets the peak signal amplitude.
   * 
   * @param pfPeakSignalAmplitude the peak signal amplitude.
   */
  final void setPeakSignalAmplitude(final float pfPeakSignalAmplitude)
  {
    this.peakSignalAmplitude = pfPeakSignalAmplitude;
  }


  /**
   * @return Recommended "Radio" adjustment for all tracks.
   */
  public final float getRadioGainAdjustment()
  {
    return this.radioGainAdjustment;
  }

  /**
   * Sets the recommended "Radio" adjustment for all tracks.
   * 
   * @param pfRadioGainAdjustment the adjustment.
   */
  final void setRadioGainAdjustment(final float pfRadioGainAdjustment)
  {
    this.radioGainAdjustment = pfRadioGainAdjustment;
  }


  /**
   * @return Recommended "Audiophile" adjustment for all tracks.
   */
  public final float getAudiophileGainAdjustment()
  {
    return this.audiophileGainAdjustment;
  }

  /**
   * Sets the recommended "Audiophile" adjustment for all tracks.
   * 
   * @param pfAudiophileGainAdjustment the adjustment.
   */
  final void setAudiophileGainAdjustment(final float pfAudiophileGainAdjustment)
  {
    this.audiophileGainAdjustment = pfAudiophileGainAdjustment;
  }


  public final boolean equals(final Object pReplayGain)
  {
    if (pReplayGain == this)
    {
      return true;
    }
    if (pReplayGain == null || this.getClass() != pReplayGain.getClass())
    {
      return false;
    }
    return isEqual(pReplayGain);
  }
  
  protected boolean isEqual(final Object pReplayGain)
  {
    final LameReplayGain lReplayGain = (LameReplayGain)pReplayGain;

    // Float == makes NaN fields unequal, so an instance holding NaN isn't equal even to its own
    // copy.
    return 
      (
        this.peakSignalAmplitude == lReplayGain.peakSignalAmplitude
      )
      &&
      (
        this.radioGainAdjustment == lReplayGain.radioGainAdjustment
      )
      &&
      (
        this.audiophileGainAdjustment == lReplayGain.audiophileGainAdjustment
      )
    ;
  }


  public final int hashCode()
  {
    return HashTool.combine(this.getClass().hashCode(), computeHashCode());
  }

  protected int computeHashCode()
  {
    // Hashing follows the same three fields as isEqual, so equal instances hash alike.
    return HashTool.combine(
      new int[]{
        HashTool.compute(this.peakSignalAmplitude),
        HashTool.compute(this.radioGainAdjustment),
        HashTool.compute(this.audiophileGainAdjustment)
      }
    );
  }
  

  @Override
  public String toString()
  {
    return
      this.peakSignalAmplitude
        + ", " + this.radioGainAdjustment
        + ", " + this.audiophileGainAdjustment
    ;
  }
}
