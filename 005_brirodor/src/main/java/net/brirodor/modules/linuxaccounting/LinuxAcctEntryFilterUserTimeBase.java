/*
 * Binds the float comparison base to each entry's user time in seconds from getUserTimeSec and
 * labels it "user-time". Subclasses choose only the comparison operator.
 */
package net.brirodor.modules.linuxaccounting;

import net.brirodor.util.ComparisonOperator;

public abstract class LinuxAcctEntryFilterUserTimeBase
    extends LinuxAcctEntryFilterFloatBase
{
  protected LinuxAcctEntryFilterUserTimeBase(final ComparisonOperator pOperator, final String pValue) {
    super(pOperator, pValue);
  }

  protected LinuxAcctEntryFilterUserTimeBase(final ComparisonOperator pOperator, final float pValue) {
    super(pOperator, pValue);
  }

  @Override
    protected final float getCandidateValue(final LinuxAcctEntry pEntry) {
    // Fetched fresh per entry; the float base pairs it with the threshold fixed at construction.
    return pEntry.getUserTimeSec();
  }

  @Override
    protected final String getKind() {
    return "user-time";
  }
}
