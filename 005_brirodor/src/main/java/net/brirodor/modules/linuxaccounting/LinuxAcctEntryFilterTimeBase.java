package net.brirodor.modules.linuxaccounting;

import java.text.ParseException;
import java.util.Date;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.ComparisonOperator;
import net.brirodor.util.DateTool;
import net.brirodor.util.IllegalFormatException;

/**
 * Accepts an entry when its time in milliseconds, compared with a moment by the operator, is true.
 */
public abstract class LinuxAcctEntryFilterTimeBase
    extends LinuxAcctEntryFilterBase
{
  /** Forms of the moment text, tried in order; without a zone the local time zone applies. */
  private static final String[] MOMENT_PATTERNS = {
    "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"
  };

  private final ComparisonOperator operator;
  /**
   * Epoch milliseconds, the same unit getCandidateTime returns.
   */
  private final long moment;

  /**
   * Creates the filter for a moment such as "2024-05-01T10:00:00+02:00" or "2024-05-01 10:00:00".
   */
  protected LinuxAcctEntryFilterTimeBase(final ComparisonOperator pOperator, final String pValue) {
    // The text is parsed at construction, so a bad moment fails here with IllegalFormatException
    // rather than while filtering.
    this(pOperator, parseMoment(ArgumentTool.nonNullArgument(pValue, "pValue")));
  }

  protected LinuxAcctEntryFilterTimeBase(final ComparisonOperator pOperator, final Date pValue) {
    // A Date is reduced to its epoch milliseconds.
    this(pOperator, ArgumentTool.nonNullArgument(pValue, "pValue").getTime());
  }

  protected LinuxAcctEntryFilterTimeBase(final ComparisonOperator pOperator, final long pValue) {
    super();
    // A null operator fails at construction, not later in isAcceptable.
    operator = ArgumentTool.nonNullArgument(pOperator, "pOperator");
    moment = pValue;
  }

  @Override
    protected final boolean isAcceptable(final LinuxAcctEntry pEntry) {
    // The candidate is the left operand, so GREATER means candidate > moment.
    return operator.isTrue(getCandidateTime(pEntry), moment);
  }

  /**
   * Returns the entry's time in milliseconds that is compared with the moment.
   */
  protected abstract long getCandidateTime(LinuxAcctEntry pEntry);

  @Override
    public final String toString() {
    // Always printed with the first pattern, the one with an offset, whatever form the moment was
    // given in. A date-only value reads back with 00:00:00 and an offset.
    return getKind() + " " + operator + " " + DateTool.format(MOMENT_PATTERNS[0], moment);
  }

  /**
   * Returns the name of the compared time for the text form, e.g. "start".
   */
  protected abstract String getKind();

  private static long parseMoment(final String pValue) {
    try {
      // Patterns are tried in order. "2024-05-01 10:00:00" fails both 'T' forms and matches the
      // third; a plain date means local midnight.
      return DateTool.parseLax(pValue, MOMENT_PATTERNS).getTime();
    } catch (final ParseException e) {
      throw new IllegalFormatException("invalid moment '" + pValue + "'", e);
    }
  }
}
