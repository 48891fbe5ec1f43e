/*
 * Accepts entries whose system time in seconds compares SMALLER than a threshold. The system-time
 * base supplies the value and the label.
 */
package net.brirodor.modules.linuxaccounting;

import net.brirodor.util.ComparisonOperator;

public final class LinuxAcctEntryFilterAcceptSystemTimeBelow
    extends LinuxAcctEntryFilterSystemTimeBase
{
  protected LinuxAcctEntryFilterAcceptSystemTimeBelow(final String pValue) {
    // Text such as "0.5" becomes a float through Float.parseFloat in the float base.
    super(ComparisonOperator.SMALLER, pValue);
  }

  protected LinuxAcctEntryFilterAcceptSystemTimeBelow(final float pValue) {
    super(ComparisonOperator.SMALLER, pValue);
  }
}
