package net.brirodor.net.wsal;

import net.brirodor.util.filter.FilterAcceptPatternMatch;

/**
 * Base class for the filters matching a string taken from a {@link LogFileEntry} against a pattern.
 *
 */
public abstract class LogFileEntryFilterStringMatchBase extends FilterAcceptPatternMatch<LogFileEntry> {
  // SECTION 1 : Constructors

  /**
   * Creates the filter with the given pattern.
   * 
   * @param pPattern The string pattern.
   * @param pIsRegEx Whether the pattern is turned into a regular expression.
   * @see java.util.regex.Pattern
   */
  protected LogFileEntryFilterStringMatchBase(final String pPattern, final boolean pIsRegEx) {
    // Exactly one of the two pattern arguments is non-null: the compiled regex in regex mode, or
    // the plain pattern otherwise.
    super(pIsRegEx ? buildRegEx(pPattern) : null, pIsRegEx ? null : pPattern);
  }

  // SECTION 2 : FilterAcceptPatternMatch Methods

  protected final boolean isNullSupported() {
    // Null entries are refused before matching, so getStringToMatch is never given a null entry by
    // this filter.
    return false;
  }

  @Override
  protected final String getCandidateName(final LogFileEntry pToFilter) {
    // The extracted field, not the entry, is what the pattern is matched against.
    return getStringToMatch(pToFilter);
  }

  /**
   * Method that extracts the string to match from the current candidate entry.
   * 
   * @param pFileEntry The target log file entry.
   */
  protected abstract String getStringToMatch(final LogFileEntry pFileEntry);

}
