package net.brirodor.net.wsal;

/**
 * <p>
 * Filter class which accepts the entries whose {@link LogFileEntry#getRequest() request} matches the pattern
 * and refuses every other entry.
 * </p>
 * 
 * @see net.brirodor.util.filter.FilterAcceptPatternMatch
 */
public final class LogFileEntryFilterAcceptRequest extends LogFileEntryFilterStringMatchBase {
  /**
   * Creates the filter with the given pattern.
   * 
   * @param pPattern The string pattern.
   * @param pIsRegEx Whether the pattern is turned into a regular expression.
   * @see java.util.regex.Pattern
   */
  public LogFileEntryFilterAcceptRequest(final String pPattern, final boolean pIsRegEx) {
    super(pPattern, pIsRegEx);
  }

  @Override
  protected final String getStringToMatch(final LogFileEntry pFileEntry) {
    // The whole request string is matched; the request part filters below each match one piece of
    // it.
    return pFileEntry.getRequest();
  }

  @Override
  public final String toString() {
    // The prefix matches the XML tag name, so the printed filter reads like its source element.
    return "request " + super.toString();
  }
}
