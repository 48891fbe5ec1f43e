/*
 * Accepts entries whose user ID, as decimal text, fits a literal or regular-expression pattern;
 * the string-match base does the comparison.
 */
package net.brirodor.modules.linuxaccounting;

public final class LinuxAcctEntryFilterAcceptUID
    extends LinuxAcctEntryFilterStringMatchBase
{
  public LinuxAcctEntryFilterAcceptUID(final String pPattern, final boolean pRegEx) {
    super(pPattern, pRegEx);
  }

  @Override
    protected final String getStringToMatch(final LinuxAcctEntry pEntry) {
    // For example, user ID 0 becomes "0", so a literal pattern "0" is compared against exactly
    // that text.
    return Integer.toString(pEntry.getUserID());
  }

  @Override
    public final String toString() {
    return "uid " + super.toString();
  }
}
