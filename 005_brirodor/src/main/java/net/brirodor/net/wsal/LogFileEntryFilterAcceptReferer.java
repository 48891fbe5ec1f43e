package net.brirodor.net.wsal;

/**
 * <p>
 * Filter class which accepts the entries whose {@link LogFileEntry#getReferer() referer} matches the pattern
 * and refuses every other entry.
 * </p>
 * 
 * @see net.brirodor.util.filter.FilterAcceptPatternMatch
 */
public final class LogFileEntryFilterAcceptReferer extends LogFileEntryFilterStringMatchBase {
  /**
   * Creates the filter with the given pattern.
   * 
   * @param pPattern The string pattern.
   * @param pIsRegEx Whether the pattern is turned into a regular expression.
   * @see java.util.regex.Pattern
   */
  public LogFileEntryFilterAcceptReferer(final String pPattern, final boolean pIsRegEx) {
    super(pPattern, pIsRegEx);
  }

  @Override
  protected final String getStringToMatch(final LogFileEntry pFileEntry) {
    // The whole referer string is matched; the referer part filters below each match one piece of
    // it.
    return pFileEntry.getReferer();
  }

  @Override
  public final String toString() {
    // The prefix matches the XML tag name, so the printed filter reads like its source element.
    return "referer " + super.toString();
  }
}
