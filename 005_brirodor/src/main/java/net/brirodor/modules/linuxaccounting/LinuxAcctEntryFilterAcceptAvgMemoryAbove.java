package net.brirodor.modules.linuxaccounting;

import net.brirodor.util.ComparisonOperator;

/**
 * <code>LinuxAcctEntryFilterAcceptAvgMemoryAbove</code> is a filter which only
 * accepts linux accounting log file entries with an average memory usage
 * greater than a specified value.
 */
public final class LinuxAcctEntryFilterAcceptAvgMemoryAbove extends LinuxAcctEntryFilterAvgMemoryBase
{
  protected LinuxAcctEntryFilterAcceptAvgMemoryAbove( String pszMemoryUsageKB )
  {
    // GREATER is strict; an entry equal to the limit is rejected.
    super( ComparisonOperator.GREATER, pszMemoryUsageKB );
  }

  protected LinuxAcctEntryFilterAcceptAvgMemoryAbove( float pfMemoryUsageKB )
  {
    super( ComparisonOperator.GREATER, pfMemoryUsageKB );
  }

}
