/*
 * Accepts entries whose process start time compares GREATER than a given moment. The moment may be
 * text, a Date or a long. Each form goes unchanged to the start-time base.
 */
package net.brirodor.modules.linuxaccounting;

import java.util.Date;

import net.brirodor.util.ComparisonOperator;

public final class LinuxAcctEntryFilterAcceptStartAfter
    extends LinuxAcctEntryFilterAcceptStartTimeBase
{
  protected LinuxAcctEntryFilterAcceptStartAfter(final String pValue) {
    // The text form is parsed further up, in the time base, not in this class.
    super(ComparisonOperator.GREATER, pValue);
  }

  protected LinuxAcctEntryFilterAcceptStartAfter(final Date pValue) {
    super(ComparisonOperator.GREATER, pValue);
  }

  protected LinuxAcctEntryFilterAcceptStartAfter(final long pValue) {
    super(ComparisonOperator.GREATER, pValue);
  }
}
