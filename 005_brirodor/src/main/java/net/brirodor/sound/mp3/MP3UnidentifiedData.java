/*
 * Meta info for a byte range that no detector recognised, optionally keeping a copy of its first
 * bytes. Equality and hashing use only the range, so entries with equal ranges but different start
 * bytes are equal. The consistency report and dump show the start bytes as printable text, with
 * hex added when any byte is not printable.
 */
package net.brirodor.sound.mp3;

import java.io.PrintWriter;
import java.util.List;

import net.brirodor.sound.data.DataRange;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.HexTool;

public final class MP3UnidentifiedData implements MP3MetaInfo, Duplicatable<MP3UnidentifiedData>
{
  public static final String TYPE_NAME = "UnidentifiedData";

  private final DataRange range;
  private final byte[] data;

  public MP3UnidentifiedData(final DataRange pRange, final byte[] pStartBytes)
  {
    range = ArgumentTool.nonNullArgument(pRange);
    // Cloned so later changes to the caller's array don't alter the report; null means no start
    // bytes are shown.
    data = pStartBytes == null ? null : pStartBytes.clone();
  }

  /**
   * The copy shares the same byte array reference as the source.
   */
  public MP3UnidentifiedData(final MP3UnidentifiedData pOriginal)
  {
    range = pOriginal.range;
    data = pOriginal.data;
  }

  @Override
  public MP3UnidentifiedData duplicate()
  {
    return DuplicateTool.checkDuplicated(this, new MP3UnidentifiedData(this));
  }

  @Override
  public final String getType()
  {
    return TYPE_NAME;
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

  protected boolean isEqual(final Object pObject)
  {
    final MP3UnidentifiedData other = (MP3UnidentifiedData)pObject;
    // The start bytes are left out of the comparison.
    return range.equals(other.range);
  }

  @Override
  public final int hashCode()
  {
    return HashTool.combine(getClass().hashCode(),
                            computeHashCode());
  }

  protected int computeHashCode()
  {
    return range.hashCode();
  }

  @Override
  public final void reportConsistencyProblemsInto(final List<MP3Exception> pTarget)
  {
    pTarget.add(new MP3Exception("Structure: found unidentifiable data in range "
                                 + range + " (" + range.getLength()
                                 + " bytes), start: " + describeStartBytes()));
  }

  /**
   * Bytes from 0x20 to 0x7F are shown as characters and all others as '.'; if any were replaced,
   * the full hex follows. Example: 'I', 'D', 0x03 gives 'ID.' plus the hex. Null data gives an
   * empty string, and an empty array gives ''.
   */
  private String describeStartBytes()
  {
    final StringBuilder sb = new StringBuilder();
    if (data != null)
    {
      sb.append("'");
      int nNonTextCharacterCount = 0;
      for (int i = 0; i < data.length; i++)
      {
        final int nValue = data[i] & 0xFF;
        if (nValue >= 0x20 && nValue <= 0x7F)
          sb.append((char)nValue);
        else
        {
          nNonTextCharacterCount++;
          sb.append(".");
        }
      }

      sb.append("'");
      if (nNonTextCharacterCount > 0)
      {
        sb.append(" (0x");
        sb.append(HexTool.encode(data));
        sb.append(")");
      }
    }

    return sb.toString();
  }

  @Override
  public final void dump(final PrintWriter pWriter)
  {
    pWriter.println("Unidentified data:");
    pWriter.println("- range: " + range.toString());
    pWriter.println("- size:  " + range.getLength() + " bytes");
    // The start line appears only when start bytes were kept.
    if (data != null)
      pWriter.println("- start: " + describeStartBytes());
    pWriter.flush();
  }

  @Override
  public String toString()
  {
    return TYPE_NAME + ":" + range;
  }
}
