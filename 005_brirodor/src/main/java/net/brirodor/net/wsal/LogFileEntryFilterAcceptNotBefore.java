package net.brirodor.net.wsal;

import java.util.Date;

import net.brirodor.util.ComparisonOperator;

/**
 * <p>
 * {@link net.brirodor.util.filter.Filter} class which only accepts entries with a time after or equal to the given timestamp.
 * The timestamp is inclusive.
 * </p>
 */
public final class LogFileEntryFilterAcceptNotBefore extends LogFileEntryFilterTimeBase {
  protected LogFileEntryFilterAcceptNotBefore(final String pTimeStamp) {
    // GREATER_EQUAL makes the bound inclusive: an entry stamped exactly at the bound is accepted.
    super(ComparisonOperator.GREATER_EQUAL, pTimeStamp);
  }

  protected LogFileEntryFilterAcceptNotBefore(final Date pDate) {
    super(ComparisonOperator.GREATER_EQUAL, pDate);
  }

  protected LogFileEntryFilterAcceptNotBefore(final long pTimeStamp) {
    // A long timestamp is passed through unchanged to the time base, which holds the bound.
    super(ComparisonOperator.GREATER_EQUAL, pTimeStamp);
  }
}
