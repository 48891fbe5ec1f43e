/*
 * Accepts entries whose process ID, turned into decimal text, fits a literal or regular-expression
 * pattern; the string-match base performs the match.
 */
package net.brirodor.modules.linuxaccounting;

public final class LinuxAcctEntryFilterAcceptPID
    extends LinuxAcctEntryFilterStringMatchBase
{
  public LinuxAcctEntryFilterAcceptPID(final String pPattern, final boolean pRegEx) {
    super(pPattern, pRegEx);
  }

  @Override
    protected final String getStringToMatch(final LinuxAcctEntry pEntry) {
    // Integer.toString yields digits only, with no padding, so a literal "0042" never equals
    // process ID 42, which is rendered "42".
    return Integer.toString(pEntry.getProcessID());
  }

  @Override
    public final String toString() {
    return "pid " + super.toString();
  }
}
