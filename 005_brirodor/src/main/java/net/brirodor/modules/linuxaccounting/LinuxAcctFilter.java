package net.brirodor.modules.linuxaccounting;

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
 * Provides a filter as well as meta-information on the
 * (optional) configuration file.
 */
public final class LinuxAcctFilter {

	private static final Logger log = Logger.getLogger(LinuxAcctFilter.class);

	// note: implementation supports only one file to load filter from

	private final boolean fromFile;
	private final FileStateImpl fileState;
	private Filter<LinuxAcctEntry> filter;

	/**
	 * Creates an instance that will read the data from
	 * the specified file. If you need to monitor the
	 * file, you might take a look at {@link #getFileState()}.
	 * @param pFile the file to analyse
	 */
	public LinuxAcctFilter(final File pFile) {
		fromFile = true;
		fileState = new FileStateImpl(ArgumentTool.nonNullArgument(pFile, "pFile"), 0L);
	}

	/**
	 * Creates an instance that will work upon the
	 * specified filter directly.
	 */
	public LinuxAcctFilter(final Filter<LinuxAcctEntry> pFilter) {
		fromFile = false;

		// a placeholder file state, so that getFileState() never returns null
		fileState = new FileStateImpl(new File("."), 0L);

		filter = ArgumentTool.nonNullArgument(pFilter, "pFilter");
	}

	/**
	 * Gets a <code>FileState</code> object describing the state of
	 * the filter file at the last update of the filter. See
	 * {@link #refresh} for more information.
	 */
	public final FileState getFileState() {
		return fileState;
	}

	/**
	 * Gets the filter at the last update. See
	 * {@link #refresh} for more information.
	 */
	public final Filter<LinuxAcctEntry> getFilter() {
		return filter;
	}

	/**
	 * Reloads the filter from file (see {@link #getFilter}).
	 * Call this method in order to keep the data up-to-date.
	 *
	 * @return true if the filter was actually loaded
	 * @throws IOException
	 */
	public final boolean refresh(final boolean pForceUpdate) throws IOException {
		boolean updated = false;

		if (fromFile) {
			// The last-modified state passed as 0L makes the first refresh load the file, unless
			// FileStateImpl treats 0 otherwise.
			if (pForceUpdate || !fileState.isUpToDate()) {
				if (log.isInfoEnabled()) {
					log.info("refreshing filter " + fileState.getFile());
				}

				final FileInputStream fis = new FileInputStream(fileState.getFile());
				try {
					filter = FilterXmlHelper.createFilter(fis, new LinuxAcctEntryFilterFactory());
					// The state is marked up to date only after a successful parse. A failed load
					// is therefore retried on the next refresh, and the previous filter is kept.
					fileState.markAsUpToDate();
					updated = true;
				} catch (SAXException se) {
					// XML parse errors are wrapped so that callers only have to handle
					// IOException.
					throw new IOException(se.getMessage(), se);
				} finally {
					fis.close();
				}
			}
		}

		return updated;
	}
}
