/*
 * Accepts accounting entries whose super-user flag equals an expected value. The flag base does
 * the comparison; this class supplies the flag and the label "superuser".
 */
package net.brirodor.modules.linuxaccounting;

public final class LinuxAcctEntryFilterAcceptFlagSuperUser
    extends LinuxAcctEntryFilterFlagBase
{
  /**
   * Text is turned into the expected value by Boolean.parseBoolean in the flag base, so only
   * "true", in any case, expects a set flag.
   */
  protected LinuxAcctEntryFilterAcceptFlagSuperUser(final String pValue) {
    super(pValue);
  }

  protected LinuxAcctEntryFilterAcceptFlagSuperUser(final boolean pExpected) {
    super(pExpected);
  }

  @Override
    protected final boolean getCandidateFlag(final LinuxAcctEntry pEntry) {
    return pEntry.isSuperUser();
  }

  @Override
    protected final String getKind() {
    return "superuser";
  }
}
