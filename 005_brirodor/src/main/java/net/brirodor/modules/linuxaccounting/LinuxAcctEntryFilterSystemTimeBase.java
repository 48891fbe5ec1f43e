/*
 * Binds the float comparison base to each entry's system time in seconds from getSystemTimeSec and
 * labels it "system-time". Subclasses fix only the operator, GREATER or SMALLER.
 */
package net.brirodor.modules.linuxaccounting;

import net.brirodor.util.ComparisonOperator;

public abstract class LinuxAcctEntryFilterSystemTimeBase
    extends LinuxAcctEntryFilterFloatBase
{
  protected LinuxAcctEntryFilterSystemTimeBase(final ComparisonOperator pOperator, final String pValue) {
    super(pOperator, pValue);
  }

  protected LinuxAcctEntryFilterSystemTimeBase(final ComparisonOperator pOperator, final float pValue) {
    super(pOperator, pValue);
  }

  @Override
    protected final float getCandidateValue(final LinuxAcctEntry pEntry) {
    // Read on every check and compared with the threshold by the float base, candidate first.
    return pEntry.getSystemTimeSec();
  }

  @Override
    protected final String getKind() {
    return "system-time";
  }
}
