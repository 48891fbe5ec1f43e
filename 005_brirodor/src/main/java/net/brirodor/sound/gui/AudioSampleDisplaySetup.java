package net.brirodor.sound.gui;

import java.awt.Color;
import java.awt.Point;
import java.io.Serializable;

import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.util.Assignable;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

public class AudioSampleDisplaySetup implements
  Assignable<AudioSampleDisplaySetup>, Duplicatable<AudioSampleDisplaySetup>, 
  Serializable {

  // ---------------------------------------------------------------------------
  // Constants declaration
  // ---------------------------------------------------------------------------

  /**
   * The default background color of mono samples.
   */
  public static final Color DEF_BACKGROUND_COLOR = Color.BLACK;

  /**
   * The default foreground color of mono samples.
   */
  public static final Color DEF_FOREGROUND_COLOR = Color.GREEN;

  /**
   * The default grid color of mono samples.
   */
  public static final Color DEF_GRID_COLOR = Color.LIGHT_GRAY;

  /**
   * The default cursor color of mono samples.
   */
  public static final Color DEF_CURSOR_COLOR = Color.RED;

  /**
   * The default mark color of mono samples.
   */
  public static final Color DEF_MARK_COLOR = Color.YELLOW;

  /**
   * The default selection color of mono samples.
   */
  public static final Color DEF_SELECTION_COLOR = Color.DARK_GRAY;

  /**
   * The minimum value of the {@link #mnChannelGapPixelWidth} member.
   */
  public static final int MIN_CHANNEL_GAP_PIXEL_WIDTH = 0;

  /**
   * The default value of the {@link #mnChannelGapPixelWidth} member.
   */
  public static final int DEF_CHANNEL_GAP_PIXEL_WIDTH = 3;

  /**
   * The maximum value of the {@link #mnChannelGapPixelWidth} member.
   */
  public static final int MAX_CHANNEL_GAP_PIXEL_WIDTH = 10;

  /**
   * The minimum value of the {@link #mnSampleGapPixelDist} member.
   */
  public static final int MIN_SAMPLE_GAP_PIXEL_DIST = -500;

  /**
   * The default value of the {@link #mnSampleGapPixelDist} member.
   */
  public static final int DEF_SAMPLE_GAP_PIXEL_DIST = 0;

  /**
   * The maximum value of the {@link #mnSampleGapPixelDist} member.
   */
  public static final int MAX_SAMPLE_GAP_PIXEL_DIST = 50;

  /**
   * The minimum value of the {@link #mnSamplePixelSize} member.
   */
  public static final int MIN_SAMPLE_PIXEL_SIZE = 0;

  /**
   * The default value of the {@link #mnSamplePixelSize} member.
   */
  public static final int DEF_SAMPLE_PIXEL_SIZE = 3;

  /**
   * The maximum value of the {@link #mnSamplePixelSize} member.
   */
  public static final int MAX_SAMPLE_PIXEL_SIZE = 5;

  // ---------------------------------------------------------------------------
  // Class fields declaration
  // ---------------------------------------------------------------------------

  /**
   * The SUID (<i>Serial Version UID</i>).
   */
  private static final long serialVersionUID = -4385165430728186460L;

  // ---------------------------------------------------------------------------
  // Instance fields declaration
  // ---------------------------------------------------------------------------

  /**
   * The background color of the widget.
   */
  private Color mBackgroundColor = DEF_BACKGROUND_COLOR;

  /**
   * The foreground color of the waveform.
   */
  private Color mForegroundColor = DEF_FOREGROUND_COLOR;

  /**
   * The grid color of the waveform.
   */
  private Color mGridColor = DEF_GRID_COLOR;

  /**
   * The cursor color of the waveform.
   */
  private Color mCursorColor = DEF_CURSOR_COLOR;

  /**
   * The mark color of the waveform.
   */
  private Color mMarkColor = DEF_MARK_COLOR;

  /**
   * The selection color of the waveform.
   */
  private Color mSelectionColor = DEF_SELECTION_COLOR;

  /**
   * The width in pixels of the gap between adjacent channel signals. In the mono
   * sample this value is set to zero, while in the stereo sample it must be
   * strictly positive.
   */
  private int mnChannelGapPixelWidth =
    DEF_CHANNEL_GAP_PIXEL_WIDTH;

  /**
   * The distance in pixels between two consecutive samples. Note: <ul> <li>If
   * positive, the field denotes the distance in pixels between two adjacent
   * samples (this value adds to one for obtaining the <i>sample size</i>). The
   * audio sample must be still zoomed out to fit the widget (i.e. this allows
   * to display a higher number of samples with respect to the widget width)</li>
   * <li>If negative, zooms out the audio sample (i.e. more than one sample per
   * pixel) so as to fit within the widget and the field denotes the distance in
   * pixels between any two pixels.</li> <li>If zero, zooms in the audio sample
   * (i.e. at most one sample per pixel)</li></ul>
   */
  private int mnSampleGapPixelDist =
    DEF_SAMPLE_GAP_PIXEL_DIST;

  /**
   * The pixel size of the mono samples. This field indicates the square side's
   * length in pixels which is used to draw the mono samples.
   */
  private int mnSamplePixelSize =
    DEF_SAMPLE_PIXEL_SIZE;

  /**
   * Flag for initializing to <code>true</code> the 
   * {@link AudioSampleDisplay#mbDisplayOrthoCross} member.
   */
  private boolean mbDisplayOrthoCross;

  /**
   * Flag for initializing to <code>true</code> the 
   * {@link AudioSampleDisplay#mbDisplayDiagonalCross} member.
   */
  private boolean mbDisplayDiagonalCross;

  /**
   * Flag for initializing to <code>true</code> the 
   * {@link AudioSampleDisplay#mbDisplayVerticalBars} member.
   */
  private boolean mbDisplayVerticalBars;

  /**
   * Flag for initializing to <code>true</code> the 
   * {@link AudioSampleDisplay#mbDisplayConnectingLines} member.
   */
  private boolean mbDisplayConnectingLines;

  /**
   * Flag for initializing to <code>true</code> the 
   * {@link AudioSampleDisplay#mbDisplayFrameBoundaries} member.
   */
  private boolean mbDisplayFrameBoundaries;

  /**
   * Flag for initializing to <code>true</code> the 
   * {@link AudioSampleDisplay#mbPlaybackAutoScroll} member.
   */
  private boolean mbPlaybackAutoScroll;

  // ---------------------------------------------------------------------------
  // Constructors declaration
  // ---------------------------------------------------------------------------

  /**
   * Constructor.
   */
  public AudioSampleDisplaySetup() {}

  /**
   * Copy constructor.
   * 
   * @param pAudioSampleDisplaySetup - the value to be duplicated.
   */
  public AudioSampleDisplaySetup(
    final AudioSampleDisplaySetup pAudioSampleDisplaySetup) {
    // Copies field by field; the Color references are shared, not cloned, and the argument must
    // not be null.
    copyFields(pAudioSampleDisplaySetup);
  }

  // ---------------------------------------------------------------------------
  // Methods implementation of Duplicatable<AudioSampleDisplaySetup> 
  // interface
  // --------------------------------------------------------------------------

  /** 
   * {@inheritDoc}
   */
  @Override
  public AudioSampleDisplaySetup duplicate() {
    // The copy constructor does the actual field copy; the helper is handed both the original and
    // the new copy.
    return DuplicateTool.checkDuplicated(this,
      new AudioSampleDisplaySetup(this));
  }

  // --------------------------------------------------------------------------
  // Methods implementation of Assignable<AudioSampleDisplaySetup> interface
  // --------------------------------------------------------------------------

  /** 
   * {@inheritDoc}
   * Throws {@link ClassCastException} if the {@link Class} of the 
   * supplied argument does not match the class of this instance.
   * Delegates to {@link #doAssign(Object)} for the real assignment.
   */
  @Override
  public final void assign(final AudioSampleDisplaySetup pAssigned) {
    // The exact class must match, not just a subtype, so a subclass instance never receives a
    // plain instance's state or the reverse. A null argument fails here with a
    // NullPointerException rather than a ClassCastException.
    if (getClass() != pAssigned.getClass()) {
      throw new ClassCastException("cannot assign " + pAssigned.getClass() +
        " to " + getClass());
    }
    
    // Assigning an instance to itself is a no-op, which lets doAssign and copyFields assume
    // distinct objects.
    if (pAssigned != this) {
      doAssign(pAssigned);
    }
  }

  /**
   * Template method for the <i>actual</i> assignment, delegated by 
   * {@link #assign(AudioSampleDisplaySetup)}.
   * Can be overridden by subclasses for implementing its own assignment scheme.
   * The safe assumption is that <code>pObject</code> is not <code>null</code> 
   * and is not <i>same</i> with <code>this</code> object.
   * In particular, the supplied argument (cast to the right type) is guaranteed 
   * to have same {@link Class} of <code>this</code> instance.
   * The default implementation delegates to {@link #copyFields(
   * AudioSampleDisplaySetup)} for copying the instance fields.
   * Subclasses can redirect the invocation to <code>super</code> as first 
   * statement or call directly {@link #copyFields(AudioSampleDisplaySetup)} 
   * for  inheriting the assignment logic defined by the superclass.
   * 
   * @param pObject the assigned object.
   */
  protected void doAssign(final Object pObject) {
    // The cast cannot fail, because assign has already checked that both objects have the same
    // class.
    copyFields((AudioSampleDisplaySetup)pObject);
  }

  // ---------------------------------------------------------------------------
  // Overridden methods of Object
  // ---------------------------------------------------------------------------

  /** 
   * {@inheritDoc}
   * Delegates to {@link #isEqual(Object)} for an advanced comparison.
   */
  @Override
  public final boolean equals(final Object pObj) {
    // shortcut comparison
    if (pObj == this) {
      return true;
    }

    // type check and cast
    if(pObj == null || getClass() != pObj.getClass()) {
      return false;
    }
    
    // Reached only for a non-null argument of the same class that is a different object, as
    // isEqual assumes.
    return isEqual(pObj);
  }

  /**
   * Template method for the advanced comparison between <code>this</code>
   * instance and <code>pObj</code> argument, which is delegated by {@link 
   * #equals(Object)}.
   * The safe assumption is that <code>pObj</code> is not <code>null</code> and
   * is not <i>same</i> with <code>this</code> object.
   * In particular, the supplied argument (cast to the right type) is guaranteed 
   * to have same {@link Class} of <code>this</code> instance.
   * The default implementation simply compares all instance fields of this  
   * {@link AudioSampleDisplaySetup} with the corresponding fields of the 
   * <code>pObj</code> argument.
   * Subclasses can redirect the invocation to <code>super</code> as first 
   * statement for extending the comparison logic defined by the superclass.
   * 
   * @param pObj the other object to compare.
   * @return whether this object is equal to <code>pObj</code>.
   */
  protected boolean isEqual(final Object pObj) {
    final AudioSampleDisplaySetup that = (AudioSampleDisplaySetup)pObj;	
    return (
        EqualTool.equals(this.mBackgroundColor, that.mBackgroundColor) &&
        EqualTool.equals(this.mForegroundColor, that.mForegroundColor) &&
        EqualTool.equals(this.mGridColor, that.mGridColor) &&
        EqualTool.equals(this.mCursorColor, that.mCursorColor) &&
        EqualTool.equals(this.mMarkColor, that.mMarkColor) &&
        EqualTool.equals(this.mSelectionColor, that.mSelectionColor) &&
        EqualTool.equals(this.mnChannelGapPixelWidth,
          that.mnChannelGapPixelWidth) &&
        EqualTool.equals(this.mnSampleGapPixelDist, that.mnSampleGapPixelDist) &&
        EqualTool.equals(this.mnSamplePixelSize, that.mnSamplePixelSize) &&
        EqualTool.equals(this.mbDisplayOrthoCross, that.mbDisplayOrthoCross) &&
        EqualTool.equals(this.mbDisplayDiagonalCross,
          that.mbDisplayDiagonalCross) &&
        EqualTool.equals(this.mbDisplayVerticalBars,
          that.mbDisplayVerticalBars) &&
        EqualTool.equals(this.mbDisplayConnectingLines,
          that.mbDisplayConnectingLines) &&
        EqualTool.equals(this.mbDisplayFrameBoundaries,
          that.mbDisplayFrameBoundaries) &&
        EqualTool.equals(this.mbPlaybackAutoScroll,
          that.mbPlaybackAutoScroll));
  }

  /** 
   * {@inheritDoc}
   * Delegates to {@link #computeHashCode()} for performing actual
   * calculation. The calculated value is padded with the <i>base</i>
   * hash code of the {@link #getClass() actual object's class}.
   */
  @Override
  public final int hashCode() {
    // Mixing in the class hash keeps a subclass instance with identical fields from hashing the
    // same as a plain instance; this agrees with equals, which also requires the same class.
    return HashTool.combine(getClass().hashCode(), computeHashCode());
  }

  /**
   * Subclasses that override
   * {@link #isEqual(Object pObj)} MUST override this 
   * method.
   * The default implementation supports the method
   * {@link #isEqual(Object)}.  In particular the hash
   * code is calculated by simply combining the ones obtained via
   * {@link net.brirodor.util.HashTool#compute} for each 
   * one of the instance fields of this class. 
   * Subclasses that do not override the above mentioned method do not need
   * to override this one as well.
   */
  protected int computeHashCode() {
    // Hashes exactly the fields that isEqual compares, so equal objects give equal codes; a field
    // added to one method must be added to the other.
    return HashTool.combine(
    new int[] {
      HashTool.compute(mBackgroundColor),
      HashTool.compute(mForegroundColor),
      HashTool.compute(mGridColor),
      HashTool.compute(mCursorColor),
      HashTool.compute(mMarkColor),
      HashTool.compute(mSelectionColor),
      HashTool.compute(mnChannelGapPixelWidth),
      HashTool.compute(mnSampleGapPixelDist),
      HashTool.compute(mnSamplePixelSize),
      HashTool.compute(mbDisplayOrthoCross),
      HashTool.compute(mbDisplayDiagonalCross),
      HashTool.compute(mbDisplayVerticalBars),
      HashTool.compute(mbDisplayConnectingLines),
      HashTool.compute(mbDisplayFrameBoundaries),
      HashTool.compute(mbPlaybackAutoScroll)
    }
    );
  }

  // ---------------------------------------------------------------------------
  // Accessors/Mutators
  // ---------------------------------------------------------------------------

  /**
   * @return Returns the {@link #mBackgroundColor} member.
   */
  public final Color getBackgroundColor() {
    return mBackgroundColor;
  }

  /**
   * Sets the {@link #mBackgroundColor} member.
   * Throws {@link IllegalArgumentException} if <code>pBackgroundColor</code> is 
   * <code>null</code>.
   * 
   * @param pBackgroundColor The background color of the widget.
   */
  public final void setBackgroundColor(final Color pBackgroundColor) {
    // Rejects null, so the color fields never hold null after a setter call; loadSettings assigns
    // colors directly and does not go through this check.
    mBackgroundColor = net.brirodor.util.ArgumentTool
      .nonNullArgument(pBackgroundColor, "pBackgroundColor");
  }

  /**
   * @return Returns the {@link #mForegroundColor} member.
   */
  public final Color getForegroundColor() {
    return mForegroundColor;
  }

  /**
   * Sets the {@link #mForegroundColor} member.
   * Throws {@link IllegalArgumentException} if <code>pForegroundColor</code> is 
   * <code>null</code>.
   * 
   * @param pForegroundColor The foreground color of the waveform.
   */
  public final void setForegroundColor(final Color pForegroundColor) {
    mForegroundColor = net.brirodor.util.ArgumentTool
      .nonNullArgument(pForegroundColor, "pForegroundColor");
  }

  /**
   * @return Returns the {@link #mGridColor} member.
   */
  public final Color getGridColor() {
    return mGridColor;
  }

  /**
   * Sets the {@link #mGridColor} member.
   * Throws {@link IllegalArgumentException} if <code>pGridColor</code> is 
   * <code>null</code>.
   * 
   * @param pGridColor The grid color of the waveform.
   */
  public final void setGridColor(final Color pGridColor) {
    mGridColor = net.brirodor.util.ArgumentTool
      .nonNullArgument(pGridColor, "pGridColor");
  }

  /**
   * @return Returns the {@link #mCursorColor} member.
   */
  public final Color getCursorColor() {
    return mCursorColor;
  }

  /**
   * Sets the {@link #mCursorColor} member.
   * Throws {@link IllegalArgumentException} if <code>pCursorColor</code> is 
   * <code>null</code>.
   * 
   * @param pCursorColor The cursor color of the waveform.
   */
  public final void setCursorColor(final Color pCursorColor) {
    mCursorColor = net.brirodor.util.ArgumentTool
      .nonNullArgument(pCursorColor, "pCursorColor");
  }

  /**
   * @return Returns the {@link #mMarkColor} member.
   */
  public final Color getMarkColor() {
    return mMarkColor;
  }

  /**
   * Sets the {@link #mMarkColor} member.
   * Throws {@link IllegalArgumentException} if <code>pMarkColor</code> is 
   * <code>null</code>.
   * 
   * @param pMarkColor The mark color of the waveform.
   */
  public final void setMarkColor(final Color pMarkColor) {
    mMarkColor = net.brirodor.util.ArgumentTool
      .nonNullArgument(pMarkColor, "pMarkColor");
  }

  /**
   * @return Returns the {@link #mSelectionColor} member.
   */
  public final Color getSelectionColor() {
    return mSelectionColor;
  }

  /**
   * Sets the {@link #mSelectionColor} member.
   * Throws {@link IllegalArgumentException} if <code>pSelectionColor</code> is 
   * <code>null</code>.
   * 
   * @param pSelectionColor The selection color of the waveform.
   */
  public final void setSelectionColor(final Color pSelectionColor) {
    mSelectionColor = net.brirodor.util.ArgumentTool
      .nonNullArgument(pSelectionColor, "pSelectionColor");
  }

  /**
   * @return Returns the {@link #mnChannelGapPixelWidth} member.
   */
  public final int getChannelGapPixelWidth() {
    return mnChannelGapPixelWidth;
  }

  /**
   * Sets the {@link #mnChannelGapPixelWidth} member.
   * 
   * <p>Throws {@link IllegalArgumentException} when argument is out of bounds. 
   * In particular, if <code>pnValue</code> outside the inclusive interval 
   * <code>[MIN_CHANNEL_GAP_PIXEL_WIDTH..MAX_CHANNEL_GAP_PIXEL_WIDTH]</code>.
   * </p>
   * 
   * @param pnValue The width in pixels of the gap between adjacent channel
   * signals.
   */
  public final void setChannelGapPixelWidth(final int pnValue) {
    // Accepts 0 to 10 inclusive; an out-of-range value throws and leaves the field unchanged.
    mnChannelGapPixelWidth = net.brirodor.util.ArgumentTool
      .valueInRange(pnValue, MIN_CHANNEL_GAP_PIXEL_WIDTH,
      MAX_CHANNEL_GAP_PIXEL_WIDTH, "pnValue");
  }

  /**
   * @return Returns the {@link #mnSampleGapPixelDist} member.
   */
  public final int getSampleGapPixelDist() {
    return mnSampleGapPixelDist;
  }

  /**
   * Sets the {@link #mnSampleGapPixelDist} member.
   * 
   * <p>Throws {@link IllegalArgumentException} when argument is out of bounds. 
   * In particular, if <code>pnValue</code> outside the inclusive interval 
   * <code>[MIN_SAMPLE_GAP_PIXEL_DIST..MAX_SAMPLE_GAP_PIXEL_DIST]</code>.
   * </p>
   * 
   * @param pnValue The distance in pixels between two consecutive samples.
   */
  public final void setSampleGapPixelDist(final int pnValue) {
    // Accepts -500 to 50 inclusive; the sign selects the display mode described on the field.
    mnSampleGapPixelDist = net.brirodor.util.ArgumentTool
      .valueInRange(pnValue, MIN_SAMPLE_GAP_PIXEL_DIST,
      MAX_SAMPLE_GAP_PIXEL_DIST, "pnValue");
  }

  /**
   * @return Returns the {@link #mnSamplePixelSize} member.
   */
  public final int getSamplePixelSize() {
    return mnSamplePixelSize;
  }

  /**
   * Sets the {@link #mnSamplePixelSize} member.
   * 
   * <p>Throws {@link IllegalArgumentException} when argument is out of bounds. 
   * In particular, if <code>pnValue</code> outside the inclusive interval 
   * <code>[MIN_SAMPLE_PIXEL_SIZE..MAX_SAMPLE_PIXEL_SIZE]</code>.
   * </p>
   * 
   * @param pnValue The pixel size of the mono samples.
   */
  public final void setSamplePixelSize(final int pnValue) {
    // Accepts 0 to 5 inclusive.
    mnSamplePixelSize = net.brirodor.util.ArgumentTool
      .valueInRange(pnValue, MIN_SAMPLE_PIXEL_SIZE,
      MAX_SAMPLE_PIXEL_SIZE, "pnValue");
  }

  /**
   * @return Returns the {@link #mbDisplayOrthoCross} member.
   */
  public final boolean isDisplayOrthoCross() {
    return mbDisplayOrthoCross;
  }

  /**
   * Sets the {@link #mbDisplayOrthoCross} member.
   * 
   * @param pbValue Flag for initializing to <code>true</code> the 
   * {@link AudioSampleDisplay#mbDisplayOrthoCross} member.
   */
  public final void setDisplayOrthoCross(final boolean pbValue) {
    mbDisplayOrthoCross = pbValue;
  }

  /**
   * @return Returns the {@link #mbDisplayDiagonalCross} member.
   */
  public final boolean isDisplayDiagonalCross() {
    return mbDisplayDiagonalCross;
  }

  /**
   * Sets the {@link #mbDisplayDiagonalCross} member.
   * 
   * @param pbValue Flag for initializing to <code>true</code> the 
   * {@link AudioSampleDisplay#mbDisplayDiagonalCross} member.
   */
  public final void setDisplayDiagonalCross(final boolean pbValue) {
    mbDisplayDiagonalCross = pbValue;
  }

  /**
   * @return Returns the {@link #mbDisplayVerticalBars} member.
   */
  public final boolean isDisplayVerticalBars() {
    return mbDisplayVerticalBars;
  }

  /**
   * Sets the {@link #mbDisplayVerticalBars} member.
   * 
   * @param pbValue Flag for initializing to <code>true</code> the 
   * {@link AudioSampleDisplay#mbDisplayVerticalBars} member.
   */
  public final void setDisplayVerticalBars(final boolean pbValue) {
    mbDisplayVerticalBars = pbValue;
  }

  /**
   * @return Returns the {@link #mbDisplayConnectingLines} member.
   */
  public final boolean isDisplayConnectingLines() {
    return mbDisplayConnectingLines;
  }

  /**
   * Sets the {@link #mbDisplayConnectingLines} member.
   * 
   * @param pbValue Flag for initializing to <code>true</code> the 
   * {@link AudioSampleDisplay#mbDisplayConnectingLines} member.
   */
  public final void setDisplayConnectingLines(final boolean pbValue) {
    mbDisplayConnectingLines = pbValue;
  }

  /**
   * @return Returns the {@link #mbDisplayFrameBoundaries} member.
   */
  public final boolean isDisplayFrameBoundaries() {
    return mbDisplayFrameBoundaries;
  }

  /**
   * Sets the {@link #mbDisplayFrameBoundaries} member.
   * 
   * @param pbValue Flag for initializing to <code>true</code> the 
   * {@link AudioSampleDisplay#mbDisplayFrameBoundaries} member.
   */
  public final void setDisplayFrameBoundaries(final boolean pbValue) {
    mbDisplayFrameBoundaries = pbValue;
  }

  /**
   * @return Returns the {@link #mbPlaybackAutoScroll} member.
   */
  public final boolean isPlaybackAutoScroll() {
    return mbPlaybackAutoScroll;
  }

  /**
   * Sets the {@link #mbPlaybackAutoScroll} member.
   * 
   * @param pbValue Flag for initializing to <code>true</code> the 
   * {@link AudioSampleDisplay#mbPlaybackAutoScroll} member.
   */
  public final void setPlaybackAutoScroll(final boolean pbValue) {
    mbPlaybackAutoScroll = pbValue;
  }

  // ---------------------------------------------------------------------------
  // Public methods
  // ---------------------------------------------------------------------------

  /**
   * Restores the settings (e.g. the color set) of the audio sample from the 
   * {@link DialogPropertyRegistry} supplied as argument.
   *  
   * @param pRegistry The registry used for loading the settings.
   */
  public void loadSettings(
    final net.brirodor.gui.widget.DialogPropertyRegistry pRegistry) {
    // Registry keys are scoped by the runtime class, so a subclass reads and writes its own
    // entries and does not share them with this class.
    final Class<?> cls = getClass();

    // Each color falls back to the current value when the registry has none, so loading onto an
    // instance already set up keeps its colors for missing keys.
    mBackgroundColor = pRegistry.getColor(
      cls, "Background", mBackgroundColor);
    mForegroundColor = pRegistry.getColor(
      cls, "Foreground", mForegroundColor);
    mGridColor = pRegistry.getColor(
      cls, "Grid", mGridColor);
    mCursorColor = pRegistry.getColor(
      cls, "Cursor", mCursorColor);
    mMarkColor = pRegistry.getColor(
      cls, "Mark", mMarkColor);
    mSelectionColor = pRegistry.getColor(
      cls, "Selection", mSelectionColor);

    // The channel gap width and the sample gap distance share one registry Point: x holds the gap
    // width, y the distance. With the defaults the stored point is (3, 0); changing either field's
    // position breaks settings saved earlier.
    final Point gapAndZoom = pRegistry.getPosition(
      cls, "GapAndZoom", new Point(mnChannelGapPixelWidth,
      mnSampleGapPixelDist));
    // Only the x coordinate is read back; the y coordinate is written with the same value by
    // saveSettings, so a hand-edited y has no effect.
    final Point pixSize = pRegistry.getPosition(
      cls, "PixelSize", new Point(mnSamplePixelSize, mnSamplePixelSize));

    // The three setters run in order inside one try, so a bad value aborts the rest: if the gap
    // width is out of range, none is applied; if only the pixel size is out of range, the gap
    // width and distance are already stored while the pixel size keeps its previous value.
    // Reordering these calls changes which values survive a partly bad registry entry.
    try {
      setChannelGapPixelWidth(gapAndZoom.x);
      setSampleGapPixelDist(gapAndZoom.y);
      setSamplePixelSize(pixSize.x);
    }
    catch (IllegalArgumentException e) {
      // unacceptable,bad value in registry... just ignore it
    }

    // Any stored text other than "true" in any letter case reads as false; the registry's own
    // default string is used when the key is missing.
    mbDisplayOrthoCross = "true".equalsIgnoreCase(pRegistry.
      getProperty("OrthoCross", cls, "false"));
    mbDisplayDiagonalCross = "true".equalsIgnoreCase(pRegistry.
      getProperty("DiagonalCross", cls, "false"));
    mbDisplayVerticalBars = "true".equalsIgnoreCase(pRegistry.
      getProperty("VerticalBars", cls, "false"));
    // Unlike the other flags, connecting lines fall back to true when the key is absent, so a
    // fresh registry turns them on even though the field itself starts out false.
    mbDisplayConnectingLines = "true".equalsIgnoreCase(pRegistry.
      getProperty("ConnectLines", cls, "true"));
    mbDisplayFrameBoundaries = "true".equalsIgnoreCase(pRegistry.
      getProperty("FrameBoundaries", cls, "false"));
    mbPlaybackAutoScroll  =  "true".equalsIgnoreCase(pRegistry.
      getProperty("PlaybackAutoScroll", cls, "false"));
  }

  /**
   * Saves the settings (e.g. the color set) of the audio sample to the 
   * {@link DialogPropertyRegistry} supplied as argument.
   * 
   * @param pRegistry The registry used for saving the settings.
   */
  public void saveSettings(
    final net.brirodor.gui.widget.DialogPropertyRegistry pRegistry) {
    // Uses the runtime class as scope, matching loadSettings; both methods must agree on every key
    // name and scope for a round trip to restore the same values.
    final Class<?> cls = getClass();

    pRegistry.setColor(cls, "Background", mBackgroundColor);
    pRegistry.setColor(cls, "Foreground", mForegroundColor);
    pRegistry.setColor(cls, "Grid", mGridColor);
    pRegistry.setColor(cls, "Cursor", mCursorColor);
    pRegistry.setColor(cls, "Mark", mMarkColor);
    pRegistry.setColor(cls, "Selection", mSelectionColor);
    // Must keep the same x/y layout that loadSettings reads: x is the channel gap width, y the
    // sample gap distance.
    pRegistry.setPosition(cls, "GapAndZoom", new Point(mnChannelGapPixelWidth,
      mnSampleGapPixelDist));
    // The pixel size is stored in both coordinates, although loadSettings reads only x.
    pRegistry.setPosition(cls, "PixelSize", new Point(mnSamplePixelSize,
      mnSamplePixelSize));
    pRegistry.setProperty("OrthoCross", cls, mbDisplayOrthoCross ?
      "true" : "false");
    pRegistry.setProperty("DiagonalCross", cls, mbDisplayDiagonalCross ?
      "true" : "false");
    pRegistry.setProperty("VerticalBars", cls, mbDisplayVerticalBars ?
      "true" : "false");
    pRegistry.setProperty("ConnectLines", cls, mbDisplayConnectingLines ?
      "true" : "false");
    pRegistry.setProperty("FrameBoundaries", cls, mbDisplayFrameBoundaries ?
      "true" : "false");
    pRegistry.setProperty("PlaybackAutoScroll", cls, mbPlaybackAutoScroll ?
      "true" : "false");
  }

  // ---------------------------------------------------------------------------
  // Private methods
  // ---------------------------------------------------------------------------

  /**
   * Copies all instance fields of the supplied argument into this one.
   * The safe assumptions is that the argument object is not <i>same</i> of 
   * <code>this</code> instance.
   * 
   * @param pAudioSampleDisplaySetup The value to be copied.
   */
  private void copyFields(
    final AudioSampleDisplaySetup pAudioSampleDisplaySetup) {
    // Every field of the class must be listed here; a field left out is silently kept at its old
    // value by assign and at its default by the copy constructor and duplicate.
    mBackgroundColor = pAudioSampleDisplaySetup.mBackgroundColor;
    mForegroundColor = pAudioSampleDisplaySetup.mForegroundColor;
    mGridColor = pAudioSampleDisplaySetup.mGridColor;
    mCursorColor = pAudioSampleDisplaySetup.mCursorColor;
    mMarkColor = pAudioSampleDisplaySetup.mMarkColor;
    mSelectionColor = pAudioSampleDisplaySetup.mSelectionColor;
    mnChannelGapPixelWidth =
      pAudioSampleDisplaySetup.mnChannelGapPixelWidth;
    mnSampleGapPixelDist =
      pAudioSampleDisplaySetup.mnSampleGapPixelDist;
    mnSamplePixelSize =
      pAudioSampleDisplaySetup.mnSamplePixelSize;
    mbDisplayOrthoCross = pAudioSampleDisplaySetup.mbDisplayOrthoCross;
    mbDisplayDiagonalCross =
      pAudioSampleDisplaySetup.mbDisplayDiagonalCross;
    mbDisplayVerticalBars =
      pAudioSampleDisplaySetup.mbDisplayVerticalBars;
    mbDisplayConnectingLines =
      pAudioSampleDisplaySetup.mbDisplayConnectingLines;
    mbDisplayFrameBoundaries =
      pAudioSampleDisplaySetup.mbDisplayFrameBoundaries;
    mbPlaybackAutoScroll =
      pAudioSampleDisplaySetup.mbPlaybackAutoScroll;
  }

}
