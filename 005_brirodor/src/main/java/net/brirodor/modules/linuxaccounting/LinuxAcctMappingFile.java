package net.brirodor.modules.linuxaccounting;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.FileState;
import net.brirodor.util.FileStateImpl;
import net.brirodor.util.Logger;
import net.brirodor.util.PropertyFile;

/**
 * Provides meta-information and data on the
 * (optional) mapping file being used for
 * readable user and group names.
 */
public final class LinuxAcctMappingFile {

	private static final Logger log = Logger.getLogger(LinuxAcctMappingFile.class);

	private final FileStateImpl fileState;
	private Properties mapping;

	/**
	 * Creates an instance that will read the data from
	 * the specified file. If you need to monitor the
	 * file, you might take a look at {@link #getFileState()}.
	 * @param pFile the mapping file to load
	 */
	public LinuxAcctMappingFile(final File pFile) {
		fileState = new FileStateImpl(ArgumentTool.nonNullArgument(pFile, "pFile"), 0L);
	}

	/**
	 * Gets a <code>FileState</code> object describing the state of
	 * the mapping file at the last update of the data. See
	 * {@link #refresh} for more information.
	 */
	public final FileState getFileState() {
		return fileState;
	}

	/**
	 * Gets the data at the last update. See
	 * {@link #refresh} for more information.
	 */
	public final Properties getMapping() {
		// This is null until the first successful refresh().
		return mapping;
	}


	/**
	 * Reloads the data from file (see {@link #getMapping}).
	 * Call this method in order to keep the data up-to-date.
	 *
	 * @return true if the data was actually loaded
	 * @throws IOException
	 */
	public final boolean refresh(boolean forceUpdate) throws IOException {
		boolean updated = false;

		if (forceUpdate || !fileState.isUpToDate()) {
			if (log.isInfoEnabled()) {
				log.info("refreshing data " + fileState.getFile());
			}

			mapping = PropertyFile.loadProperties(fileState.getFile());
			// The state is marked only after loading succeeds, so a failed load is retried on the
			// next call.
			fileState.markAsUpToDate();
			updated = true;
		}

		return updated;
	}

}
