package net.brirodor.sound.mp3;

import java.io.PrintWriter;

import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * <p>
 * A seek table that is contained in an MPEG audio frame and that divides the underlying stream into a
 * number of equal parts. The table provides points of reference that can be used to to speed up seeing
 * to operations in variable bit rate streams.
 * </p>
 * <p>
 * This class implements {@link Duplicatable} so instances can be compared for content equality with
 * other objects and duplicated for use in stateful processing classes. An object of this class can be
 * compared to <i>any other object</i> including objects of other types. All such objects will not be
 * equal. For objects of this class, equality is intended to be symmetric and transitive.
 * </p>
 */
public final class MPEGSeekTable implements MPEGSeekTableInfo, Duplicatable<MPEGSeekTable>
{
  /**
   * Entries are kept as given; no ordering is enforced, so the checks below only report on the
   * values.
   */
  private final int[] entries;

  //------------------------------------------------------------------
  //
  // ctor / duplicate
  //

  public MPEGSeekTable (final int entryCount)
  {
    entries = new int [entryCount];
  }

  public MPEGSeekTable (MPEGSeekTable source)
  {
    // The copy gets its own array, so setEntry on the duplicate never changes the source.
    entries = source.entries.clone ();
  }

  @Override
  public MPEGSeekTable duplicate ()
  {
    return DuplicateTool.checkDuplicated (this, new MPEGSeekTable (this));
  }

  //------------------------------------------------------------------
  //
  // query
  //

  @Override
  public final int getEntryCount ()
  {
    return entries.length;
  }

  @Override
  public final int getEntry (int index)
  {
    return entries [index];
  }

  public final void setEntry (final int index, final int value)
  {
    entries [index] = value;
  }

  @Override
  public int getEntrySum ()
  {
    // The sum is kept in an int and wraps on overflow.
    int sum = 0;

    for (int i = 0; i < entries.length; i++)
    {
      sum += entries [i];
    }

    return sum;
  }

  public final boolean isMonotonouslyIncreasing ()
  {
    // Starting from the smallest int lets the first entry always pass, so an empty or single-entry
    // table counts as increasing.
    int prevEntry = Integer.MIN_VALUE;

    for (int i = 0; i < entries.length; i++)
    {
      final int entry = entries [i];
      // Equal neighbours are allowed; only a strict decrease fails the check.
      if (entry < prevEntry) return false;

      prevEntry = entry;
    }

    return true;
  }

  public final boolean areEntriesReasonablyDistributed ()
  {
    // no step between neighbouring entries may exceed five times the average step

    if (entries.length < 2) return false;

    int min = Integer.MAX_VALUE;
    int max = Integer.MIN_VALUE;
    for (int i = 0; i < entries.length; i++)
    {
      final int entry = entries [i];
      min = Math.min (entry, min);
      max = Math.max (entry, max);
    }
    // The average step is the whole value range divided by the entry count, not by the gaps. With
    // entries 0..100 in 101 slots the average is 100 / 101 = 0.
    final int avg = (max - min) / entries.length;
    // A zero average means the values are too close together to judge, so the table is reported as
    // not reasonably distributed.
    if (avg == 0) return false;

    final int maxl = 5 * avg;

    int prevEntry = entries [0];
    for (int i = 1; i < entries.length; i++)
    {
      final int entry = entries [i];
      // Only forward steps are limited; a decreasing step is never over the limit.
      if (entry - prevEntry > maxl) return false;

      prevEntry = entry;
    }

    return true;
  }

  public final boolean hasUnusualGaps (final int minStepLambda, final int maxStepLambda)
  {
    // With fewer than two entries there are no steps, so no gaps are reported.
    if (entries.length < 2) return false;

    int prevEntry = entries [0];
    for (int i = 1; i < entries.length; i++)
    {
      final int entry = entries [i];

      final int step = entry - prevEntry;
      // Both bounds are inclusive. With bounds (0, 5), a step of 6 or a negative step is unusual.
      if ((step < minStepLambda) || (step > maxStepLambda)) return true;

      prevEntry = entry;
    }

    return false;
  }

  @Override
  public final boolean equals (final Object obj)
  {
    if (obj == this) return true;
    // Comparing exact classes keeps equality symmetric even if instanceof would accept other
    // types.
    if ((obj == null) || (getClass () != obj.getClass ())) return false;

    return isEqual (obj);
  }

  protected boolean isEqual (Object obj)
  {
    final MPEGSeekTable instance = (MPEGSeekTable) obj;

    return EqualTool.equals (entries, instance.entries);
  }

  @Override
  public final int hashCode ()
  {
    // The class hash is mixed in so that objects of other types with the same entries are unlikely
    // to get the same hash.
    final int hash1 = getClass ().hashCode ();
    final int hash2 = computeHashCode ();

    return HashTool.combine (hash1, hash2);
  }

  protected int computeHashCode ()
  {
    return HashTool.compute (entries);
  }

  //------------------------------------------------------------------
  //
  // dump
  //

  /**
   * Prints information about the given seek table to the specified print writer. The seek table can be
   * <code>null</code> to indicate that it is not available.
   * 
   * @param seekTable the seek table to print or <code>null</code> if it is not available
   * @param outp the print writer to output the information to
   */
  public static void dump (MPEGSeekTable seekTable, PrintWriter outp)
  {
    if (seekTable == null) outp.println ("- seek table:     unavailable");
    else seekTable.dump (outp);
  }

  /**
   * Prints information about this seek table to the specified print writer.
   * 
   * @param outp the print writer to output the information to
   */
  public final void dump (PrintWriter outp)
  {
    final StringBuilder sb = new StringBuilder ();

    sb.append ("- seek table:     ");
    sb.append (entries.length);
    sb.append (" entries: ");
    for (int i = 0; i < entries.length; i++)
    {
      if (i > 0) sb.append (", ");

      sb.append (entries [i]);
    }

    outp.println (sb.toString ());
  }
}
