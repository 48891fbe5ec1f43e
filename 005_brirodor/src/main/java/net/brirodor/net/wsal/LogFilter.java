/*
 * Holds the current log entry filter, which is either fixed at construction or parsed from an XML
 * file. In file mode the filter stays null until the first successful refresh, so refresh must run
 * before getFilter is used. In direct mode refresh does nothing, and the file state points at "."
 * and only fills the field.
 */
package net.brirodor.net.wsal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.FileState;
import net.brirodor.util.FileStateImpl;
import net.brirodor.util.Logger;
import net.brirodor.util.filter.Filter;
import net.brirodor.util.filter.FilterXmlHelper;

import org.xml.sax.SAXException;

/**
 * Helper class that holds a log entry filter, either given directly or loaded from a filter document
 * which is reloaded when it has changed.
 *  
 * @see net.brirodor.net.wsal.LogFileEntryFilter
 */
public final class LogFilter {

  // SECTION 1 : Constants

  private static final Logger LOG = Logger.getLogger(LogFilter.class);

  // SECTION 2 : Members

  private final boolean      fromFile;
  /**
   * Tracks the filter file and the stamp used to decide when it must be reloaded.
   */
  private final FileStateImpl fileState;
  private Filter<LogFileEntry> filter;

  // SECTION 3 : Constructors

  public LogFilter(final File pFile) {
    this.fromFile  = true;
    // The stamp starts at 0L, and the filter field stays null until refresh sets it.
    this.fileState = new FileStateImpl(ArgumentTool.nonNullArgument(pFile, "pFile"), 0L);
  }

  public LogFilter(final Filter<LogFileEntry> pFilter) {
    this.fromFile  = false;
    this.fileState = new FileStateImpl(new File("."), 0L);
    this.filter    = ArgumentTool.nonNullArgument(pFilter, "pFilter");
  }

  // SECTION 4 : Properties

  public final FileState getFileState() {
    return this.fileState;
  }

  public final Filter<LogFileEntry> getFilter() {
    return this.filter;
  }

  // SECTION 5 : Public Methods

  public final boolean refresh(final boolean pForce) throws IOException {
    boolean refreshed = false;
    if (fromFile) {
      // A forced refresh reloads the file even when the state reports it as up to date.
      if (pForce || !this.fileState.isUpToDate()) {
        if (LOG.isInfoEnabled()) {
          LOG.info("refreshing filter " + this.fileState.getFile());
        }
        final FileInputStream config = new FileInputStream(this.fileState.getFile());
        try {
          // The filter is parsed into a local first, so a failed parse keeps the old filter and
          // leaves the state stale, and the next refresh tries again.
          final Filter<LogFileEntry> tmpFilter = FilterXmlHelper.createFilter(config, new LogFileEntryFilterFactory());
          this.filter = tmpFilter;
          this.fileState.markAsUpToDate();
          refreshed = true;
        } catch (final SAXException spe) {
          // The SAX error is wrapped with its cause so that callers only have to handle
          // IOException.
          throw new IOException(spe.getMessage(), spe);
        } finally {
          // The stream is closed on both success and failure.
          config.close();
        }
      }
    }
    // The result is true only when a new filter was installed.
    return refreshed;
  }

}
