package net.brirodor.modules.linuxaccounting;

import net.brirodor.util.ComparisonOperator;

/**
 * <code>LinuxAcctEntryFilterAcceptElapsedTimeBelow</code> is a filter which only
 * accepts linux accounting log file entries with an elapsed time below a specified
 * value. 
 */
public final class LinuxAcctEntryFilterAcceptElapsedTimeBelow extends LinuxAcctEntryFilterElapsedTimeBase
{
  /**
   * Creates a new <code>LinuxAcctEntryFilterAcceptElapsedTimeBelow</code> object.
   * 
   * @param pszElapsedMilliseconds the elapsed time limit a
   *   <code>LinuxAcctEntry</code> must stay below to be accepted by this filter.
   */
  protected LinuxAcctEntryFilterAcceptElapsedTimeBelow( String pszElapsedMilliseconds )
  {
    // Strict comparison; an entry with exactly the given elapsed time is rejected.
    super( ComparisonOperator.SMALLER, pszElapsedMilliseconds );
  }

  protected LinuxAcctEntryFilterAcceptElapsedTimeBelow( float pfElapsedMilliseconds )
  {
    super( ComparisonOperator.SMALLER, pfElapsedMilliseconds );
  }

}
