/*
 * Accepts entries whose group ID, as decimal text, fits a pattern, either literally or as a
 * regular expression, through the shared string-match base.
 */
package net.brirodor.modules.linuxaccounting;

public final class LinuxAcctEntryFilterAcceptGID
    extends LinuxAcctEntryFilterStringMatchBase
{
  public LinuxAcctEntryFilterAcceptGID(final String pPattern, final boolean pRegEx) {
    super(pPattern, pRegEx);
  }

  @Override
    protected final String getStringToMatch(final LinuxAcctEntry pEntry) {
    // Integer.toString gives plain decimal with a leading minus for negatives, so patterns must
    // target forms like "100" or "-1".
    return Integer.toString(pEntry.getGroupID());
  }

  @Override
    public final String toString() {
    return "gid " + super.toString();
  }
}
