/*
 * Accepts entries whose user time in seconds compares SMALLER than a threshold, via the user-time
 * base.
 */
package net.brirodor.modules.linuxaccounting;

import net.brirodor.util.ComparisonOperator;

public final class LinuxAcctEntryFilterAcceptUserTimeBelow
    extends LinuxAcctEntryFilterUserTimeBase
{
  protected LinuxAcctEntryFilterAcceptUserTimeBelow(final String pValue) {
    // Only the operator differs from the "above" variant; parsing happens in the float base.
    super(ComparisonOperator.SMALLER, pValue);
  }

  protected LinuxAcctEntryFilterAcceptUserTimeBelow(final float pValue) {
    super(ComparisonOperator.SMALLER, pValue);
  }
}
