package net.brirodor.net.wsal;

/**
 * <p>
 * Filter class which accepts the entries whose {@link LogFileEntry#getRefererQuery() referer query} matches the pattern
 * and refuses every other entry.
 * </p>
 * 
 * @see net.brirodor.util.filter.FilterAcceptPatternMatch
 */
public final class LogFileEntryFilterAcceptRefererQuery extends LogFileEntryFilterStringMatchBase {
  /**
   * Creates the filter with the given query pattern.
   * 
   * @param pPattern The string pattern.
   * @param pIsRegEx Whether the pattern is turned into a regular expression.
   * @see java.util.regex.Pattern
   */
  public LogFileEntryFilterAcceptRefererQuery(final String pPattern, final boolean pIsRegEx) {
    super(pPattern, pIsRegEx);
  }

  @Override
  protected final String getStringToMatch(final LogFileEntry pFileEntry) {
    // Only the query part of the referer is matched, not its path or host.
    return pFileEntry.getRefererQuery();
  }

  @Override
  public final String toString() {
    // The prefix matches the XML tag name, so the printed filter reads like its source element.
    return "referer-query " + super.toString();
  }
}
