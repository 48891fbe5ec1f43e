/*
 * Base for filters that accept an entry when one of its boolean flags equals an expected value.
 * Subclasses supply the flag and a kind label. toString prints, for example, "superuser-flag ==
 * true".
 */
package net.brirodor.modules.linuxaccounting;

import net.brirodor.util.ArgumentTool;

public abstract class LinuxAcctEntryFilterFlagBase
    extends LinuxAcctEntryFilterBase
{
  private final boolean expected;

  protected LinuxAcctEntryFilterFlagBase(final String pValue) {
    // Boolean.parseBoolean yields true only for "true", ignoring case, so text such as "yes" or
    // "1" expects false.
    this(Boolean.parseBoolean(ArgumentTool.nonNullArgument(pValue, "pValue")));
  }

  protected LinuxAcctEntryFilterFlagBase(final boolean pExpected) {
    super();
    expected = pExpected;
  }

  @Override
    protected final boolean isAcceptable(final LinuxAcctEntry pEntry) {
    // An entry is accepted both ways: with expected false, entries whose flag is clear pass.
    return getCandidateFlag(pEntry) == expected;
  }

  protected abstract boolean getCandidateFlag(LinuxAcctEntry pEntry);

  @Override
    public final String toString() {
    return getKind() + "-flag == " + expected;
  }

  protected abstract String getKind();
}
