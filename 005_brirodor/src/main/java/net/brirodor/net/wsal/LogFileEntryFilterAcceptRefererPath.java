package net.brirodor.net.wsal;

/**
 * <p>
 * Filter class which accepts the entries whose {@link LogFileEntry#getRefererPath() referer path} matches the pattern
 * and refuses every other entry.
 * </p>
 * 
 * @see net.brirodor.util.filter.FilterAcceptPatternMatch
 */
public final class LogFileEntryFilterAcceptRefererPath extends LogFileEntryFilterStringMatchBase {
  /**
   * Creates the filter with the given path pattern.
   * 
   * @param pPattern The string pattern.
   * @param pIsRegEx Whether the pattern is turned into a regular expression.
   * @see java.util.regex.Pattern
   */
  public LogFileEntryFilterAcceptRefererPath(final String pPattern, final boolean pIsRegEx) {
    super(pPattern, pIsRegEx);
  }

  @Override
  protected final String getStringToMatch(final LogFileEntry pFileEntry) {
    // Only the path part of the referer is matched, not its host or query.
    return pFileEntry.getRefererPath();
  }

  @Override
  public final String toString() {
    // The prefix matches the XML tag name, so the printed filter reads like its source element.
    return "referer-path " + super.toString();
  }
}
