package net.brirodor.sound.mp3;

import java.io.PrintWriter;
import java.util.List;

import net.brirodor.util.HashTool;
import net.brirodor.util.lang.ISO639Language;

/**
 * Base class for text based frames.
 *
 */
public abstract class ID3v2FrameTextBase extends ID3v2Frame {
  /**
   * the number of content bytes the frame had to ignore
   */
  private int ignoredContentBytes;

  /**
   * @param pFrameHeader
   *          the header to use
   */
  protected ID3v2FrameTextBase(final ID3v2FrameHeader pFrameHeader) {
    super(pFrameHeader);
  }

  /**
   * Duplication constructor.
   *
   * @param pOther
   *          the object to duplicate
   */
  protected ID3v2FrameTextBase(final ID3v2FrameTextBase pOther) {
    super(pOther);
    ignoredContentBytes = pOther.ignoredContentBytes;
  }

  /**
   * @return the main text embedded into this frame
   */
  public abstract String getMainText();

  /**
   * Sets a main text without a language.
   *
   * @param pMainText
   *          the value to set
   */
  public final void setMainText(final String pMainText) {
    setMainText(pMainText, null);
  }

  /**
   * Sets a new main text with a certain language.
   *
   * @param pMainText
   *          the text
   * @param pLanguage
   *          the language
   */
  public abstract void setMainText(final String pMainText, final String pLanguage);

  /**
   * @return the number of content bytes the frame had to ignore
   */
  public final int getIgnoredContentBytes() {
    return ignoredContentBytes;
  }

  /**
   * @param pIgnoredContentBytes
   *          the number of content bytes the frame had to ignore
   */
  protected final void setIgnoredContentBytes(final int pIgnoredContentBytes) {
    ignoredContentBytes = pIgnoredContentBytes;
  }

  @Override
  public void reportConsistencyProblemsInto(final List<MP3Exception> pTarget) {
    super.reportConsistencyProblemsInto(pTarget);
    // A positive count means parsing dropped trailing bytes; it is reported as a problem and is
    // not fatal.
    if (ignoredContentBytes > 0) {
      pTarget.add(new MP3Exception("ID3v2: text frame with ID '" + getHeader().getFrameId()
          + "' had to ignore " + ignoredContentBytes + " bytes of its content"));
    }
  }

  /**
   * Protected method to be used by subclasses to report the found problems into a list.
   *
   * @param pTarget
   *          the target to report the problems into
   * @param pText
   *          the text to check for consistency (might be <code>null</code>)
   */
  protected void reportTextConsistencyProblemsInto(final List<MP3Exception> pTarget, final ID3v2Text pText) {
    if (pText != null) {
      final String language = pText.getLanguage();
      // "XXX" is accepted as a placeholder for an unknown language next to real ISO-639-2 codes; a
      // null language is not reported.
      if ((language != null) && !"XXX".equals(language) && !ISO639Language.isValidAlpha3Code(language)) {
        pTarget.add(new MP3Exception("ID3v2: text frame with ID '" + getHeader().getFrameId()
            + "' contains an invalid ISO-639-2 three letter language code: '" + language + "'"));
      }
    }
  }

  @Override
  protected boolean isEqual(final Object pOther) {
    final ID3v2FrameTextBase other = (ID3v2FrameTextBase) pOther;
    // The ignored byte count takes part in equality, so two frames with the same text but
    // different parse leftovers are not equal.
    return (super.isEqual(pOther) && (ignoredContentBytes == other.ignoredContentBytes));
  }

  @Override
  protected int computeHashCode() {
    return HashTool.combine(super.computeHashCode(), HashTool.compute(ignoredContentBytes));
  }

  @Override
  public String toString() {
    // This may return the main text from a subclass that is not fully built yet if it is called
    // during construction.
    return getMainText();
  }

  @Override
  public final void dump(final PrintWriter pTarget) {
    super.dump(pTarget);
    // Subclasses add their output by overriding dumpText, because dump itself is final.
    dumpText(pTarget);
  }

  /**
   * @param pTarget
   *          the target to print into
   */
  protected void dumpText(final PrintWriter pTarget) {
    if (ignoredContentBytes > 0) {
      pTarget.println("- ignored:  " + ignoredContentBytes + " bytes");
    }
  }

}
