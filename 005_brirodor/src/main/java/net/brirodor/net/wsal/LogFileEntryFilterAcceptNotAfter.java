package net.brirodor.net.wsal;

import java.util.Date;

import net.brirodor.util.ComparisonOperator;

/**
 * <p>
 * Filter class which only accepts entries with a time before or equal to the given timestamp.
 * The timestamp is inclusive.
 * </p>
 */
public final class LogFileEntryFilterAcceptNotAfter extends LogFileEntryFilterTimeBase {
  protected LogFileEntryFilterAcceptNotAfter(final String pTimeStamp) {
    // SMALLER_EQUAL makes the bound inclusive: an entry stamped exactly at the bound is accepted.
    super(ComparisonOperator.SMALLER_EQUAL, pTimeStamp);
  }

  protected LogFileEntryFilterAcceptNotAfter(final Date pDate) {
    super(ComparisonOperator.SMALLER_EQUAL, pDate);
  }

  protected LogFileEntryFilterAcceptNotAfter(final long pTimeStamp) {
    // A long timestamp is passed through unchanged to the time base, which holds the bound.
    super(ComparisonOperator.SMALLER_EQUAL, pTimeStamp);
  }
}
