/*
 * Accepts entries whose process start time compares SMALLER than a given moment. The moment may be
 * text, a Date or a long. The start-time base does the comparison.
 */
package net.brirodor.modules.linuxaccounting;

import java.util.Date;

import net.brirodor.util.ComparisonOperator;

public final class LinuxAcctEntryFilterAcceptStartBefore
    extends LinuxAcctEntryFilterAcceptStartTimeBase
{
  protected LinuxAcctEntryFilterAcceptStartBefore(final String pValue) {
    // Only the operator differs from the start-after filter; the candidate and the label come from
    // the shared start-time base.
    super(ComparisonOperator.SMALLER, pValue);
  }

  protected LinuxAcctEntryFilterAcceptStartBefore(final Date pValue) {
    super(ComparisonOperator.SMALLER, pValue);
  }

  protected LinuxAcctEntryFilterAcceptStartBefore(final long pValue) {
    super(ComparisonOperator.SMALLER, pValue);
  }
}
