/*
 * Base for filters that compare one float measure of an entry with a fixed threshold through a
 * ComparisonOperator. Subclasses pick the measure and a label. isAcceptable fetches the candidate
 * on each call and asks the operator about the pair.
 */
package net.brirodor.modules.linuxaccounting;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.ComparisonOperator;

public abstract class LinuxAcctEntryFilterFloatBase
    extends LinuxAcctEntryFilterBase
{
  private final ComparisonOperator operator;
  private final float value;

  protected LinuxAcctEntryFilterFloatBase(final ComparisonOperator pOperator, final String pValue) {
    // Float.parseFloat accepts forms such as "2", "2.5" or "1e3" and throws NumberFormatException
    // for other text, so a bad threshold fails at construction time.
    this(pOperator, Float.parseFloat(ArgumentTool.nonNullArgument(pValue, "pValue")));
  }

  protected LinuxAcctEntryFilterFloatBase(final ComparisonOperator pOperator, final float pValue) {
    super();
    // The operator is checked with ArgumentTool.nonNullArgument before use.
    operator = ArgumentTool.nonNullArgument(pOperator, "pOperator");
    value = pValue;
  }

  @Override
    protected final boolean isAcceptable(final LinuxAcctEntry pEntry) {
    final float candidateValue = getCandidateValue(pEntry);
    // The candidate goes first and the threshold second; swapping them would reverse the meaning
    // of GREATER and SMALLER in every subclass.
    return operator.isTrue(candidateValue, value);
  }

  protected abstract float getCandidateValue(LinuxAcctEntry pEntry);

  @Override
    public final String toString() {
    return getKind() + " " + operator + " " + value;
  }

  protected abstract String getKind();
}
