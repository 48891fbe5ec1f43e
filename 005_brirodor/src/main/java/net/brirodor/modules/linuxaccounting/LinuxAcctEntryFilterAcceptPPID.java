/*
 * Accepts entries whose parent process ID, written as decimal text, fits a pattern, literal or
 * regular expression, via the string-match base.
 */
package net.brirodor.modules.linuxaccounting;

public final class LinuxAcctEntryFilterAcceptPPID
    extends LinuxAcctEntryFilterStringMatchBase
{
  public LinuxAcctEntryFilterAcceptPPID(final String pPattern, final boolean pRegEx) {
    super(pPattern, pRegEx);
  }

  @Override
    protected final String getStringToMatch(final LinuxAcctEntry pEntry) {
    // Matching is done on text, so a regular expression such as "1\d*" covers every parent ID
    // starting with digit 1.
    return Integer.toString(pEntry.getParentProcessID());
  }

  @Override
    public final String toString() {
    return "ppid " + super.toString();
  }
}
