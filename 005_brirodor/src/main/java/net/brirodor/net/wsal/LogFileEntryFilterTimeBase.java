package net.brirodor.net.wsal;

import java.text.ParseException;
import java.util.Date;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.ComparisonOperator;
import net.brirodor.util.DateTool;
import net.brirodor.util.IllegalFormatException;

/**
 * Base class for the filters comparing the time stamp of a {@link LogFileEntry} with a given time.
 *
 */
public abstract class LogFileEntryFilterTimeBase extends LogFileEntryFilterBase {
  /** Forms of the time stamp text, tried in order; without a zone the local time zone applies. */
  private static final String[] TIME_STAMP_PATTERNS = {
    "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"
  };

  /** The operator, applied as "entry time OP bound". */
  private final ComparisonOperator operator;
  /** The bound in milliseconds. */
  private final long bound;

  // SECTION 1 : Constructors

  /**
   * Creates the filter with a time stamp such as "2024-05-01T10:00:00+02:00" or "2024-05-01 10:00:00".
   */
  protected LogFileEntryFilterTimeBase(final ComparisonOperator pOperator, final String pTimeStamp) {
    // A text that matches none of the patterns fails here with IllegalFormatException.
    this(pOperator, parseTimeStamp(ArgumentTool.nonNullArgument(pTimeStamp, "pTimeStamp")));
  }

  protected LogFileEntryFilterTimeBase(final ComparisonOperator pOperator, final Date pDate) {
    // Only the millisecond value is kept, so later changes to pDate do not move the bound.
    this(pOperator, ArgumentTool.nonNullArgument(pDate, "pDate").getTime());
  }

  protected LogFileEntryFilterTimeBase(final ComparisonOperator pOperator, final long pTimeStamp) {
    operator = ArgumentTool.nonNullArgument(pOperator, "pOperator");
    // Taken as given in Java milliseconds, with no range check.
    bound = pTimeStamp;
  }

  // SECTION 2 : FilterBase Methods

  @Override
  protected final boolean isAcceptable(final LogFileEntry pFileEntry) {
    // The entry's parsed time stamp goes on the left: "entry time OP bound".
    return operator.isTrue(pFileEntry.getParsedTimestamp(), bound);
  }

  @Override
  public final String toString() {
    // Shown in the first pattern, to the second, a form the String constructor reads back.
    return "time " + operator + " " + DateTool.format(TIME_STAMP_PATTERNS[0], bound);
  }

  private static long parseTimeStamp(final String pTimeStamp) {
    try {
      return DateTool.parseLax(pTimeStamp, TIME_STAMP_PATTERNS).getTime();
    } catch (final ParseException e) {
      // The checked ParseException is rethrown with the text that failed.
      throw new IllegalFormatException("invalid time stamp '" + pTimeStamp + "'", e);
    }
  }
}
