/*
 * Passes a string or boolean value on to LinuxAcctEntryFilterFlagBase and supplies the entry's
 * fork bit as the candidate flag, with "forked" as its kind.
 */
package net.brirodor.modules.linuxaccounting;

/**
 * <code>LinuxAcctEntryFilterAcceptFlagForked</code> filters linux
 * accounting log file entries by their fork flag.
 */
public final class LinuxAcctEntryFilterAcceptFlagForked extends LinuxAcctEntryFilterFlagBase
{
  protected LinuxAcctEntryFilterAcceptFlagForked( String psValue )
  {
    super( psValue );
  }

  protected LinuxAcctEntryFilterAcceptFlagForked( boolean pbValue )
  {
    super( pbValue );
  }

  /**
   * Reads the FLAG_FORK bit (0x01) of the entry's flags.
   */
  protected final boolean getCandidateFlag( LinuxAcctEntry poLinuxAcctEntry )
  {
    return( poLinuxAcctEntry.isForked() );
  }
  protected final String getKind(){return("forked");}

}
