package net.brirodor.modules.linuxaccounting;

/**
 * <code>LinuxAcctEntryFilterAcceptExitCode</code> is a filter which only
 * accepts linux accounting log file entries having their process exit code
 * match a specified string match pattern. 
 */
public final class LinuxAcctEntryFilterAcceptExitCode extends LinuxAcctEntryFilterStringMatchBase
{
  public LinuxAcctEntryFilterAcceptExitCode( String pszStringPatternCode, boolean pbCaseSensitive )
  {
    super( pszStringPatternCode, pbCaseSensitive );
  }

  protected final String getStringToMatch( LinuxAcctEntry poLinuxAcctEntry )
  {
    // The exit code is matched as its decimal text, so a pattern like "1" can be tested against a
    // negative code's "-1".
    return( Integer.toString( poLinuxAcctEntry.getExitCode() ) );
  }

  public final String toString()
  {
    // Prefixed with "exit-code" so the filter kind shows in its text form.
    return( "exit-code "+super.toString() );
  }

}
