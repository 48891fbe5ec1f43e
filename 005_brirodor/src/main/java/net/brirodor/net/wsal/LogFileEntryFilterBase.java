package net.brirodor.net.wsal;

import net.brirodor.util.filter.FilterBase;

/**
 * Base class for the filters working on {@link LogFileEntry} objects.
 *
 */
public abstract class LogFileEntryFilterBase extends FilterBase<LogFileEntry> {

  // SECTION 1 : Constructors

  protected LogFileEntryFilterBase() {
    // Does nothing
  }

  // SECTION 2 : FilterBase Methods

  protected final boolean isNullSupported() {
    // A null entry is never a valid candidate, so every log-entry filter declares null
    // unsupported.
    return false;
  }
}
