/*
 * Accepts entries whose terminal number, as decimal text from getTTY, fits a literal or
 * regular-expression pattern handled by the string-match base.
 */
package net.brirodor.modules.linuxaccounting;

public final class LinuxAcctEntryFilterAcceptTTY
    extends LinuxAcctEntryFilterStringMatchBase
{
  public LinuxAcctEntryFilterAcceptTTY(final String pPattern, final boolean pRegEx) {
    super(pPattern, pRegEx);
  }

  @Override
    protected final String getStringToMatch(final LinuxAcctEntry pEntry) {
    // The terminal value is an int here, so patterns match its decimal digits, not a device name.
    return Integer.toString(pEntry.getTTY());
  }

  @Override
    public final String toString() {
    return "tty " + super.toString();
  }
}
