/*
 * Passes a string or boolean value on to LinuxAcctEntryFilterFlagBase and supplies the entry's
 * killed-by-signal bit as the candidate flag, with "signal" as its kind.
 */
package net.brirodor.modules.linuxaccounting;

/**
 * <code>LinuxAcctEntryFilterAcceptFlagSignalKilled</code> filters linux
 * accounting log file entries by their killed-by-signal flag.
 */
public final class LinuxAcctEntryFilterAcceptFlagSignalKilled extends LinuxAcctEntryFilterFlagBase
{
  protected LinuxAcctEntryFilterAcceptFlagSignalKilled( String psValue )
  {
    super( psValue );
  }

  protected LinuxAcctEntryFilterAcceptFlagSignalKilled( boolean pbValue )
  {
    super( pbValue );
  }

  /**
   * Reads the FLAG_XSIG bit (0x10) of the entry's flags.
   */
  protected final boolean getCandidateFlag( LinuxAcctEntry poLinuxAcctEntry )
  {
    return( poLinuxAcctEntry.isKilledBySignal() );
  }
  protected final String getKind(){return("signal");}

}
