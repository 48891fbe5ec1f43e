/*
 * Accepts entries whose system time in seconds compares GREATER than a threshold. Text thresholds
 * are parsed by the float base.
 */
package net.brirodor.modules.linuxaccounting;

import net.brirodor.util.ComparisonOperator;

public final class LinuxAcctEntryFilterAcceptSystemTimeAbove
    extends LinuxAcctEntryFilterSystemTimeBase
{
  protected LinuxAcctEntryFilterAcceptSystemTimeAbove(final String pValue) {
    // A null string is passed on to ArgumentTool.nonNullArgument in the float base before any
    // parsing.
    super(ComparisonOperator.GREATER, pValue);
  }

  protected LinuxAcctEntryFilterAcceptSystemTimeAbove(final float pValue) {
    super(ComparisonOperator.GREATER, pValue);
  }
}
