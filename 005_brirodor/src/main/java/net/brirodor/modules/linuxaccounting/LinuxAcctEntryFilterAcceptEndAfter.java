package net.brirodor.modules.linuxaccounting;

import java.util.Date;

import net.brirodor.util.ComparisonOperator;

/**
 * <code>LinuxAcctEntryFilterAcceptEndAfter</code> is a filter which only
 * accepts linux accounting log file entries having their process end time 
 * after a specified time.
 */
public final class LinuxAcctEntryFilterAcceptEndAfter extends LinuxAcctEntryFilterAcceptEndTimeBase
{
  protected LinuxAcctEntryFilterAcceptEndAfter( String pszRelativeTime )
  {
    // Strict: an entry ending exactly at the given time is rejected.
    super( ComparisonOperator.GREATER, pszRelativeTime );
  }

  protected LinuxAcctEntryFilterAcceptEndAfter( Date poRelativeTime )
  {
    super( ComparisonOperator.GREATER, poRelativeTime );
  }

  protected LinuxAcctEntryFilterAcceptEndAfter( long  pnRelativeTime )
  {
    super( ComparisonOperator.GREATER, pnRelativeTime );
  }

}
