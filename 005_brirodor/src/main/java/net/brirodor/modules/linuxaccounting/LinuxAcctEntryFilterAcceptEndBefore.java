package net.brirodor.modules.linuxaccounting;

import java.util.Date;

import net.brirodor.util.ComparisonOperator;

/**
 * <code>LinuxAcctEntryFilterAcceptEndBefore</code> is a filter which only
 * accepts linux accounting log file entries having their process end time 
 * before a specified time. 
 */
public final class LinuxAcctEntryFilterAcceptEndBefore extends LinuxAcctEntryFilterAcceptEndTimeBase
{
  protected LinuxAcctEntryFilterAcceptEndBefore( String pszRelativeTime )
  {
    // Strict: an entry ending exactly at the given time is rejected.
    super( ComparisonOperator.SMALLER, pszRelativeTime );
  }

  protected LinuxAcctEntryFilterAcceptEndBefore( Date poRelativeTime )
  {
    super( ComparisonOperator.SMALLER, poRelativeTime );
  }

  protected LinuxAcctEntryFilterAcceptEndBefore( long  pnRelativeTime )
  {
    super( ComparisonOperator.SMALLER, pnRelativeTime );
  }

}
