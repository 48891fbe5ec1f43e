/*
 * Placeholder meta info for a typed byte range whose content was not loaded. It reports itself
 * valid but always adds a "not loaded" consistency problem. dump writes its type, range and size.
 */
package net.brirodor.sound.mp3;

import java.io.PrintWriter;
import java.util.List;

import net.brirodor.sound.data.DataRange;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.HashTool;

public final class MP3UnavailableData implements MP3MetaInfo, Duplicatable<MP3UnavailableData>
{
  private final String type;
  private final DataRange range;

  /**
   * The type must be non-empty after trimming and the range non-null.
   */
  public MP3UnavailableData(final String pType,
                            final DataRange pRange)
  {
    type = ArgumentTool.nonEmptyWhenTrimmed(pType);
    range = ArgumentTool.nonNullArgument(pRange);
  }

  /**
   * The copy shares the same type and range references.
   */
  public MP3UnavailableData(final MP3UnavailableData pOriginal)
  {
    type = pOriginal.type;
    range = pOriginal.range;
  }

  @Override
  public MP3UnavailableData duplicate()
  {
    return DuplicateTool.checkDuplicated(this, new MP3UnavailableData(this));
  }

  @Override
  public final String getType()
  {
    return type;
  }

  @Override
  public final long getOffsetInFile()
  {
    return range.getStartOffset();
  }

  @Override
  public final long getTotalSizeInFile()
  {
    return range.getLength();
  }

  @Override
  public final boolean isValid()
  {
    return true;
  }

  public final DataRange getRange()
  {
    return range;
  }

  @Override
  public final boolean equals(final Object pObject)
  {
    if (pObject == this)
      return true;
    if (pObject == null || getClass() != pObject.getClass())
      return false;
    return isEqual(pObject);
  }

  /**
   * Equality uses type and range, matching computeHashCode.
   */
  protected boolean isEqual(final Object pObject)
  {
    final MP3UnavailableData other = (MP3UnavailableData)pObject;
    return type.equals(other.type)
           && range.equals(other.range);
  }

  @Override
  public final int hashCode()
  {
    return HashTool.combine(getClass().hashCode(),
                            computeHashCode());
  }

  protected int computeHashCode()
  {
    return HashTool.combine(type.hashCode(),
                            range.hashCode());
  }

  @Override
  public final void reportConsistencyProblemsInto(final List<MP3Exception> pTarget)
  {
    // Added unconditionally, so every unavailable part shows up as a consistency problem.
    pTarget.add(new MP3Exception(type
                                 + ": not loaded, range " + range));
  }

  @Override
  public final void dump(final PrintWriter pWriter)
  {
    pWriter.println("Unavailable data:");
    pWriter.println("- type:  " + type);
    pWriter.println("- range: " + range.toString());
    pWriter.println("- size:  " + range.getLength() + " bytes");
    pWriter.flush();
  }

  @Override
  public String toString()
  {
    return type + ":" + range;
  }
}
