/*
 * Passes a string or boolean value on to LinuxAcctEntryFilterFlagBase and supplies the entry's
 * core dump bit as the candidate flag, with "coredump" as its kind.
 */
package net.brirodor.modules.linuxaccounting;

/**
 * <code>LinuxAcctEntryFilterAcceptFlagCoreDump</code> filters linux
 * accounting log file entries by their core dump flag.
 */
public final class LinuxAcctEntryFilterAcceptFlagCoreDump extends LinuxAcctEntryFilterFlagBase
{
  protected LinuxAcctEntryFilterAcceptFlagCoreDump( String psValue )
  {
    super( psValue );
  }

  protected LinuxAcctEntryFilterAcceptFlagCoreDump( boolean pbValue )
  {
    super( pbValue );
  }

  /**
   * Reads the FLAG_CORE bit (0x08) of the entry's flags.
   */
  protected final boolean getCandidateFlag( LinuxAcctEntry poLinuxAcctEntry )
  {
    return( poLinuxAcctEntry.isCoreDump() );
  }
  protected final String getKind(){return("coredump");}

}
