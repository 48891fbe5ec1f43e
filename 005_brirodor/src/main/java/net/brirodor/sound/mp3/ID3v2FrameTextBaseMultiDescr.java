/*
 * Adds an ID3v2Text description to the multi-text frame; it serves as the uniqueness specifier and
 * must be set for the frame to be valid. Adaptation and content comparison accept both multi- and
 * single-text description frames, taking the description from either, and then defer to the
 * multi-text base for the texts. The duplication constructor duplicates the description, while
 * adaptContentFrom assigns the source's description object itself.
 */
package net.brirodor.sound.mp3;

import java.io.PrintWriter;
import java.util.List;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * Base class for description frames (texts can have multiple segments
 * separated by '|' delimiters).
 *
 */
public abstract class ID3v2FrameTextBaseMultiDescr extends ID3v2FrameTextBaseMulti {
  /**
   * the description text
   */
  private ID3v2Text description;

  /**
   * Default constructor.
   *
   * @param pFrameHeader
   *          the header to use
   */
  protected ID3v2FrameTextBaseMultiDescr(final ID3v2FrameHeader pFrameHeader) {
    super(pFrameHeader);
  }

  /**
   * Duplication constructor.
   *
   * @param pOther
   *          the object to duplicate
   */
  protected ID3v2FrameTextBaseMultiDescr(final ID3v2FrameTextBaseMultiDescr pOther) {
    super(pOther);
    // A null description stays null; otherwise the copy gets its own duplicate description.
    description = (pOther.description == null ? null : pOther.description.duplicate());
  }

  @Override
  public String getUniquenessSpecifier() {
    // With no description the specifier is null.
    return (description == null ? null : description.getText());
  }

  /**
   * @return the description
   */
  public final ID3v2Text getDescription() {
    return description;
  }

  /**
   * @param pDescription
   *          the description to set
   */
  public final void setDescription(final ID3v2Text pDescription) {
    description = pDescription;
  }

  @Override
  public boolean adaptContentFrom(final ID3v2Frame pSourceFrame) {
    if (pSourceFrame instanceof ID3v2FrameTextBaseMultiDescr) {
      // The description is set before the base call, so it stays changed even if the base
      // adaptation returns false.
      description = ((ID3v2FrameTextBaseMultiDescr) pSourceFrame).description;
      return super.adaptContentFrom(pSourceFrame);
    } else if (pSourceFrame instanceof ID3v2FrameTextBaseSingleDescr) {
      // Single-text description frames are accepted too; their description is read through the
      // getter.
      description = ((ID3v2FrameTextBaseSingleDescr) pSourceFrame).getDescription();
      return super.adaptContentFrom(pSourceFrame);
    } else {
      return false;
    }
  }

  @Override
  public boolean hasSameContentAs(final ID3v2Frame pOther) {
    if (pOther instanceof ID3v2FrameTextBaseMultiDescr) {
      final ID3v2FrameTextBaseMultiDescr other = (ID3v2FrameTextBaseMultiDescr) pOther;
      // Both the texts and the descriptions must match. ID3v2Text.haveSameContent compares the
      // descriptions, not EqualTool.
      return (super.hasSameContentAs(other) && ID3v2Text.haveSameContent(description, other.description));
    } else if (pOther instanceof ID3v2FrameTextBaseSingleDescr) {
      final ID3v2FrameTextBaseSingleDescr other = (ID3v2FrameTextBaseSingleDescr) pOther;
      return (super.hasSameContentAs(other) && ID3v2Text.haveSameContent(description, other.getDescription()));
    } else {
      return false;
    }
  }

  @Override
  public void reportConsistencyProblemsInto(final List<MP3Exception> pTarget) {
    super.reportConsistencyProblemsInto(pTarget);
  }

  @Override
  public void checkDataValid() throws MP3Exception {
    super.checkDataValid();
    // A missing description is invalid even when the text list is non-empty, which the base call
    // checks first.
    if (description == null) {
      throw new MP3Exception("description invalid");
    }
  }

  @Override
  protected boolean isEqual(final Object pOther) {
    final ID3v2FrameTextBaseMultiDescr other = (ID3v2FrameTextBaseMultiDescr) pOther;
    return (super.isEqual(pOther) && EqualTool.equals(description, other.description));
  }

  @Override
  protected int computeHashCode() {
    return HashTool.combine(super.computeHashCode(), HashTool.compute(description));
  }

  @Override
  public String toString() {
    // Example: texts "Rock|Pop" with description "genre" print as "Rock|Pop [genre]"; a null
    // description prints as "[null]".
    return super.toString() + " [" + description + "]";
  }

  @Override
  protected final void dumpText(final PrintWriter pTarget) {
    // The description is printed before the texts and ignored-byte count from the base classes.
    dumpText(pTarget, description, "descr");
    super.dumpText(pTarget);
  }
}
