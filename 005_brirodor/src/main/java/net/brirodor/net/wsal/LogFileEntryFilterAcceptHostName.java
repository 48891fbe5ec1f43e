package net.brirodor.net.wsal;

/**
 * <p>
 * Filter class which accepts the entries whose {@link LogFileEntry#getHostName() host name} matches the pattern
 * and refuses every other entry.
 * </p>
 * 
 * @see net.brirodor.util.filter.FilterAcceptPatternMatch
 * @see net.brirodor.net.wsal.LogFileEntryFilterAcceptHostIP
 */
public final class LogFileEntryFilterAcceptHostName extends LogFileEntryFilterStringMatchBase {
  /**
   * Creates the filter with the given host name pattern.
   * 
   * @param pPattern The string pattern.
   * @param pIsRegEx Whether the pattern is turned into a regular expression.
   * @see java.util.regex.Pattern
   */
  public LogFileEntryFilterAcceptHostName(final String pPattern, final boolean pIsRegEx) {
    super(pPattern, pIsRegEx);
  }

  @Override
  protected final String getStringToMatch(final LogFileEntry pFileEntry) {
    // An entry with a null host name is handled by the pattern-match base, which reports null as
    // unsupported.
    return pFileEntry.getHostName();
  }

  @Override
  public final String toString() {
    // The prefix names the field so a logged filter chain shows which entry field each pattern
    // tests.
    return "host-name " + super.toString();
  }

}
