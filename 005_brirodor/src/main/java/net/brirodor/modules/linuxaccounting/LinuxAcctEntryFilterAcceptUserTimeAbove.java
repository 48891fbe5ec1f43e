/*
 * Accepts entries whose user time in seconds compares GREATER than a threshold, which is parsed
 * from text when needed.
 */
package net.brirodor.modules.linuxaccounting;

import net.brirodor.util.ComparisonOperator;

public final class LinuxAcctEntryFilterAcceptUserTimeAbove
    extends LinuxAcctEntryFilterUserTimeBase
{
  protected LinuxAcctEntryFilterAcceptUserTimeAbove(final String pValue) {
    // The operator is fixed here; the user-time base supplies the candidate value and the label.
    super(ComparisonOperator.GREATER, pValue);
  }

  protected LinuxAcctEntryFilterAcceptUserTimeAbove(final float pValue) {
    super(ComparisonOperator.GREATER, pValue);
  }
}
