/*
 * Ties the generic time-comparison base to each entry's process start time and labels the filter
 * "start". Subclasses only fix the operator, and all three constructor forms hand the moment
 * unchanged to LinuxAcctEntryFilterTimeBase.
 */
package net.brirodor.modules.linuxaccounting;

import java.util.Date;

import net.brirodor.util.ComparisonOperator;

public abstract class LinuxAcctEntryFilterAcceptStartTimeBase
    extends LinuxAcctEntryFilterTimeBase
{
  protected LinuxAcctEntryFilterAcceptStartTimeBase(final ComparisonOperator pOperator, final String pValue) {
    super(pOperator, pValue);
  }

  protected LinuxAcctEntryFilterAcceptStartTimeBase(final ComparisonOperator pOperator, final Date pValue) {
    super(pOperator, pValue);
  }

  protected LinuxAcctEntryFilterAcceptStartTimeBase(final ComparisonOperator pOperator, final long pValue) {
    super(pOperator, pValue);
  }

  @Override
    protected final long getCandidateTime(final LinuxAcctEntry pEntry) {
    // Read fresh from the entry on every check; the time base compares this number against the
    // moment fixed at construction.
    return pEntry.getProcessStartTimeMilli();
  }

  @Override
    protected final String getKind() {
    return "start";
  }
}
