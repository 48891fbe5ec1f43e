package net.brirodor.modules.linuxaccounting;

import net.brirodor.util.ComparisonOperator;

/**
 * <code>LinuxAcctEntryFilterAcceptAvgMemoryBelow</code> is a filter which only
 * accepts linux accounting log file entries with an average memory usage
 * below a specified value. 
 */
public final class LinuxAcctEntryFilterAcceptAvgMemoryBelow extends LinuxAcctEntryFilterAvgMemoryBase
{
  protected LinuxAcctEntryFilterAcceptAvgMemoryBelow( String pszMemoryUsageKB )
  {
    // SMALLER is strict; an entry equal to the limit is rejected.
    super( ComparisonOperator.SMALLER, pszMemoryUsageKB );
  }

  protected LinuxAcctEntryFilterAcceptAvgMemoryBelow( float pfMemoryUsageKB )
  {
    super( ComparisonOperator.SMALLER, pfMemoryUsageKB );
  }

}
