package net.brirodor.modules.linuxaccounting;

import net.brirodor.util.ComparisonOperator;

/**
 * Compares the elapsed wall time, in seconds, with a float threshold read from the "sec"
 * attribute.
 */
public abstract class LinuxAcctEntryFilterElapsedTimeBase
    extends LinuxAcctEntryFilterFloatBase
{
  protected LinuxAcctEntryFilterElapsedTimeBase(final ComparisonOperator pOperator, final String pValue) {
    super(pOperator, pValue);
  }

  protected LinuxAcctEntryFilterElapsedTimeBase(final ComparisonOperator pOperator, final float pValue) {
    super(pOperator, pValue);
  }

  @Override
    protected final float getCandidateValue(final LinuxAcctEntry pEntry) {
    return pEntry.getElapsedTimeSec();
  }

  @Override
    protected final String getKind() {
    return "elapsed-time";
  }
}
