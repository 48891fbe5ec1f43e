/*
 * Binds the float comparison base to each entry's average memory usage from getAvgMemoryUsageKB
 * and labels the filter "avg-memory". Subclasses choose only the operator.
 */
package net.brirodor.modules.linuxaccounting;

import net.brirodor.util.ComparisonOperator;

public abstract class LinuxAcctEntryFilterAvgMemoryBase
    extends LinuxAcctEntryFilterFloatBase
{
  protected LinuxAcctEntryFilterAvgMemoryBase(final ComparisonOperator pOperator, final String pValue) {
    super(pOperator, pValue);
  }

  protected LinuxAcctEntryFilterAvgMemoryBase(final ComparisonOperator pOperator, final float pValue) {
    super(pOperator, pValue);
  }

  @Override
    protected final float getCandidateValue(final LinuxAcctEntry pEntry) {
    // Fetched on every check and compared by the float base with the threshold, which the factory
    // reads from the "kb" attribute.
    return pEntry.getAvgMemoryUsageKB();
  }

  @Override
    protected final String getKind() {
    return "avg-memory";
  }
}
