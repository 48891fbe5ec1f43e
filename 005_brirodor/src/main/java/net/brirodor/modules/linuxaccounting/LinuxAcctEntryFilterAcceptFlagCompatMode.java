/*
 * Passes a string or boolean value on to LinuxAcctEntryFilterFlagBase and supplies the entry's
 * compatibility mode bit as the candidate flag, with "compat" as its kind.
 */
package net.brirodor.modules.linuxaccounting;

/**
 * <code>LinuxAcctEntryFilterAcceptFlagCompatMode</code> filters linux
 * accounting log file entries by their compatibility mode flag.
 */
public final class LinuxAcctEntryFilterAcceptFlagCompatMode extends LinuxAcctEntryFilterFlagBase
{
  protected LinuxAcctEntryFilterAcceptFlagCompatMode( String psValue )
  {
    super( psValue );
  }

  protected LinuxAcctEntryFilterAcceptFlagCompatMode( boolean pbValue )
  {
    super( pbValue );
  }

  /**
   * Reads the FLAG_COMPAT bit (0x04) of the entry's flags.
   */
  protected final boolean getCandidateFlag( LinuxAcctEntry poLinuxAcctEntry )
  {
    return( poLinuxAcctEntry.isCompatibilityMode() );
  }
  protected final String getKind(){return("compat");}

}
