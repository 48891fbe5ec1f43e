/*
 * Adapts the generic pattern-match filter to accounting entries. Subclasses turn one entry field
 * into text, and the pattern base matches that text.
 */
package net.brirodor.modules.linuxaccounting;

import net.brirodor.util.filter.FilterAcceptPatternMatch;

public abstract class LinuxAcctEntryFilterStringMatchBase
    extends FilterAcceptPatternMatch<LinuxAcctEntry>
{
  protected LinuxAcctEntryFilterStringMatchBase(final String pPattern,
                                                final boolean pRegEx) {
    // With pRegEx true, only the result of buildRegEx is passed and the literal slot is null. With
    // false, only the raw pattern is passed, so exactly one of the two is set.
    super(pRegEx ? buildRegEx(pPattern) : null, pRegEx ? null : pPattern);
  }

  protected final boolean isNullSupported() {
    return false;
  }

  @Override
    protected final String getCandidateName(final LinuxAcctEntry pEntry) {
    return getStringToMatch(pEntry);
  }

  protected abstract String getStringToMatch(LinuxAcctEntry pEntry);
}
