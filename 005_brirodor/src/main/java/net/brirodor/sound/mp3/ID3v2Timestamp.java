package net.brirodor.sound.mp3;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.CompareTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.HashTool;

/**
 * Timestamp in an MP3 stream, for rendering an exact position in the stream.
 */
public final class ID3v2Timestamp
implements Comparable<ID3v2Timestamp>, Duplicatable<ID3v2Timestamp>
{
  // instance data
  private final ID3v2TimestampKind kind;
  /**
   * Never negative; the constructor rejects negative counts, while the copy constructor copies the
   * value unchecked.
   */
  private final long count;

  // instance setup
  /**
   * Creates a new instance.
   * 
   * @param pKind the granularity of the timestamp (&ne;<code>null</code>).
   * @param pnCount the number of units for the timestamp (&ge;0).
   * 
   * @throws IllegalArgumentException if any of the requirements above are not met.
   */
  public ID3v2Timestamp(final ID3v2TimestampKind pKind, final long pnCount)
  {
    // Checks run in field order, so a null kind is reported before a negative count.
    this.kind = ArgumentTool.nonNullArgument(pKind, "pKind");
    this.count = ArgumentTool.nonNegativeValue(pnCount, "pnCount");
  }
  
  /**
   * Copy constructor.
   *
   * @param pTimestamp the <code>ID3v2Timestamp</code> to copy (&ne;<code>null</code>).
   */
  public ID3v2Timestamp(final ID3v2Timestamp pTimestamp)
  {
    super();
    this.kind = pTimestamp.kind;
    this.count = pTimestamp.count;
  }
  
  
  /**
   * The copy shares the enum kind and copies the primitive count, so nothing mutable is shared.
   */
  public ID3v2Timestamp duplicate()
  {
    return DuplicateTool.checkDuplicated(this, new ID3v2Timestamp(this));
  }
  
  // instance access
  /**
   * @return The granularity of the timestamp.
   */
  public final ID3v2TimestampKind getKind()
  {
    return this.kind;
  }

  /**
   * @return The number of units for the timestamp.
   */
  public final long getCount()
  {
    return this.count;
  }


  /**
   * Consistent with equals: both use the same class test and then compare kind and count.
   */
  public final int compareTo(final ID3v2Timestamp pTimestamp)
  {
    if (this == pTimestamp)
    {
      return 0;
    }
    if (pTimestamp == null)
    {
      return 1;  // non-null sorts after null
    }
    // With the final class this branch only matters if the class check is relaxed; differing
    // classes then sort by class name.
    if (this.getClass() != pTimestamp.getClass())
    {
      return this.getClass().getName().compareTo(pTimestamp.getClass().getName());
    }
    return compareMembers(pTimestamp);
  }
  
  /**
   * Compares the members of this object with those of another. This version
   * compares only members declared in this class.
   * </p>
   * 
   * @param pTimestamp the object to compare against.
   * @return result of the comparison.
   */
  protected int compareMembers(final Object pTimestamp)
  {
    final ID3v2Timestamp lValue = (ID3v2Timestamp)pTimestamp;
    int lnResult;
    
    // Kind ranks first, so every ABS_FRAMES stamp sorts before every ABS_MILLIS stamp, whatever
    // the counts.
    lnResult = CompareTool.compare(this.kind, lValue.kind);
    if (lnResult != 0)
    {
      return lnResult;
    }
    lnResult = CompareTool.compare(this.count, lValue.count);
    if (lnResult != 0)
    {
      return lnResult;
    }
    return lnResult;
  }


  public final boolean equals(final Object pTimestamp)
  {
    if (pTimestamp == this)
    {
      return true;
    }
    if (pTimestamp == null || this.getClass() != pTimestamp.getClass())
    {
      return false;
    }
    return isEqual(pTimestamp);
  }
  
  /**
   * Determines whether this object is equal to another. This version
   * checks only members declared in this class.
   * </p>
   * 
   * @param pTimestamp the other object to compare for equality.
   * @return <code>true</code> if the other object is identical to this one;
   *         <code>false</code> otherwise.
   */
  protected boolean isEqual(final Object pTimestamp)
  {
    final ID3v2Timestamp lValue = (ID3v2Timestamp)pTimestamp;

    // Reference comparison is enough for kind because enum constants are singletons.
    return
      (
        this.kind == lValue.kind 
      )
      &&
      (
        this.count == lValue.count
      )
    ;
  }


  /**
   * @return The hash code for this <code>ID3v2Timestamp</code>.
   */
  public final int hashCode()
  {
    // Mixing in the class hash keeps equal member values of different classes from sharing a hash.
    return HashTool.combine(this.getClass().hashCode(), computeHashCode());
  }
  
  /**
   * @return The hash code to be combined with that of the identity for 
   *         this object.
   */
  protected int computeHashCode()
  {
    return HashTool.combine(HashTool.compute(this.kind), HashTool.compute(this.count));
  }
  

  @Override
  public String toString()
  {
    final StringBuilder lsbResult = new StringBuilder();

    lsbResult.append(this.count);
    // An INVALID kind makes toString throw, for example 5 with INVALID gives
    // IllegalStateException, not "5 ...".
    switch(this.kind)
    {
      case ABS_FRAMES:
        lsbResult.append(" frames");
        break;
        
      case ABS_MILLIS:
        lsbResult.append(" ms");
        break;
        
      default:
        throw new IllegalStateException("unsupported case: " + this.kind);
    }
    return lsbResult.toString();
  }
}
