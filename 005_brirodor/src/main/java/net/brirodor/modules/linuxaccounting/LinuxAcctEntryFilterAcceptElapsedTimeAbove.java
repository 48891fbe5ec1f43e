package net.brirodor.modules.linuxaccounting;

import net.brirodor.util.ComparisonOperator;

/**
 * <code>LinuxAcctEntryFilterAcceptElapsedTimeAbove</code> is a filter which only
 * accepts linux accounting log file entries with an elapsed time greater than 
 * a specified value.
 */
public final class LinuxAcctEntryFilterAcceptElapsedTimeAbove extends LinuxAcctEntryFilterElapsedTimeBase
{
  protected LinuxAcctEntryFilterAcceptElapsedTimeAbove( String pszElapsedMilliseconds )
  {
    // GREATER is strict. The argument is named in milliseconds; the unit conversion is done by the
    // base class.
    super( ComparisonOperator.GREATER, pszElapsedMilliseconds );
  }

  protected LinuxAcctEntryFilterAcceptElapsedTimeAbove( float pfElapsedMilliseconds )
  {
    super( ComparisonOperator.GREATER, pfElapsedMilliseconds );
  }

}
