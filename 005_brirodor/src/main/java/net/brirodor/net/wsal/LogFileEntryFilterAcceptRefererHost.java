package net.brirodor.net.wsal;

/**
 * <p>
 * Filter class which accepts the entries whose {@link LogFileEntry#getRefererHost() referer host} matches the pattern
 * and refuses every other entry.
 * </p>
 * 
 * @see net.brirodor.util.filter.FilterAcceptPatternMatch
 */
public final class LogFileEntryFilterAcceptRefererHost extends LogFileEntryFilterStringMatchBase {
  /**
   * Creates the filter with the given host pattern.
   * 
   * @param pPattern The string pattern.
   * @param pIsRegEx Whether the pattern is turned into a regular expression.
   * @see java.util.regex.Pattern
   */
  public LogFileEntryFilterAcceptRefererHost(final String pPattern, final boolean pIsRegEx) {
    super(pPattern, pIsRegEx);
  }

  @Override
  protected final String getStringToMatch(final LogFileEntry pFileEntry) {
    // Only the host part of the referer is matched, not the full referer string.
    return pFileEntry.getRefererHost();
  }

  @Override
  public final String toString() {
    // The prefix matches the XML tag name, so the printed filter reads like its source element.
    return "referer-host " + super.toString();
  }
}
