package net.brirodor.modules.linuxaccounting;

/**
 * <code>LinuxAcctEntryFilterAcceptCommand</code> is a filter which only
 * accepts linux accounting log file entries having their command property
 * value match a specified string match pattern. 
 */
public final class LinuxAcctEntryFilterAcceptCommand extends LinuxAcctEntryFilterStringMatchBase
{
  public LinuxAcctEntryFilterAcceptCommand( String pszStringPatternCode, boolean pbCaseSensitive )
  {
    super( pszStringPatternCode, pbCaseSensitive );
  }

  /**
   * The command is null for entries a data pool rejected; the base match class receives that null.
   */
  protected final String getStringToMatch( LinuxAcctEntry poLinuxAcctEntry )
  {
    return( poLinuxAcctEntry.getCommand() );
  }
  
  public final String toString()
  {
    // Prefixed with "command" so the filter kind shows in its text form.
    return( "command "+super.toString() );
  }

}
