package net.brirodor.modules.linuxaccounting;

import java.util.Date;

import net.brirodor.util.ComparisonOperator;

/**
 * <code>LinuxAcctEntryFilterAcceptEndTimeBase</code> is a filter which only
 * accepts linux accounting log file entries having their process end time 
 * compare as specified to a specified time, as defined by the comparison
 * operator provided to subtypes.
 */
public abstract class LinuxAcctEntryFilterAcceptEndTimeBase extends LinuxAcctEntryFilterTimeBase
{
  protected LinuxAcctEntryFilterAcceptEndTimeBase( ComparisonOperator poComparisonOperator, String pszRelativeTime )
  {
    super( poComparisonOperator, pszRelativeTime );
  }

  protected LinuxAcctEntryFilterAcceptEndTimeBase( ComparisonOperator poComparisonOperator, Date poRelativeTime )
  {
    super( poComparisonOperator, poRelativeTime );
  }

  protected LinuxAcctEntryFilterAcceptEndTimeBase( ComparisonOperator poComparisonOperator, long  pnRelativeTime )
  {
    super( poComparisonOperator, pnRelativeTime );
  }

  /**
   * Uses the end time in milliseconds, start plus elapsed ticks with the fraction kept, rather
   * than the whole-second end time.
   */
  protected final long getCandidateTime( LinuxAcctEntry poLinuxAcctEntry )
  {
    return( poLinuxAcctEntry.getProcessEndTimeMilli() );
  }

  /**
   * Kind label "end" identifies this filter in its text form.
   */
  protected final String getKind()
  {
    return( "end" );
  }
}
