package net.brirodor.modules.linuxaccounting;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.IllegalFormatException;

/**
 * Provides the complete data from a Linux process accounting file
 * (typically <code>/var/log/pacct*</code>).
 * The usual process of instantiating this object
 * is to create an empty instance and subsequently
 * call {@link #loadFromFile} or {@link #loadFrom}.
 * The data can be written by calling {@link #dumpToFile} or {@link #dumpTo}.
 */
public final class LinuxAcctFileData {

	private final ArrayList<LinuxAcctEntry> entries = new ArrayList<LinuxAcctEntry>();
	private int ignoredEntryCount;

	/** Creates an empty instance that can be filled by calling {@link #loadFromFile} or {@link #loadFrom} later on. */
	public LinuxAcctFileData() {
	}

	/**
	 * Gets the number of invalid entries that were ignored
	 * (and consequently not loaded) when calling one of the load() methods.
	 * @see LinuxAcctEntry#isValid()
	 */
	public final int getIgnoredEntryCount() {
		return ignoredEntryCount;
	}

	/** Gets the number of entries. */
	public final int getSize() {
		return entries.size();
	}

	/** Ensures that the instance has capacity for at least the specified number of entries. */
	public final void ensureCapacity(final int pCapacity) {
		entries.ensureCapacity(pCapacity);
	}

	/**
	 * Gets the list of all contained entries.
	 * CAUTION do not add to or remove from this list;
	 * call {@link #add} or {@link #clear} if you need to change the data.
	 */
	public final List<LinuxAcctEntry> getEntries() {
		// This returns the live backing list, not a copy.
		return entries;
	}

	/** Gets the entry at the specified index. */
	public final LinuxAcctEntry get(final int pIndex) {
		return entries.get(pIndex);
	}

	/**
	 * Adds the specified entry to this data.
	 * This method does <b>not</b> check
	 * whether the entry to be added is valid.
	 * @see LinuxAcctEntry#isValid()
	 */
	public final void add(final LinuxAcctEntry pEntry) {
		entries.add(ArgumentTool.nonNullArgument(pEntry, "pEntry"));
	}

	/** Removes all entries from this data. */
	public final void clear() {
		entries.clear();
	}

	/** Sorts this data according to the specified comparator. */
	public final void sort(final Comparator<LinuxAcctEntry> pComparator) {
		// The entries are sorted in an array and the list is then refilled, so the list ends up in
		// the comparator's order. Arrays.sort is stable, so equal entries keep their relative
		// order.
		final int size = entries.size();
		final LinuxAcctEntry[] data = new LinuxAcctEntry[size];
		entries.toArray(data);
		Arrays.sort(data, pComparator);

		entries.clear();
		for (int i = 0; i < size; i++) {
			entries.add(data[i]);
		}
	}

	/**
	 * Creates and returns an array containing this data, in proper sequence.
	 */
	public final LinuxAcctEntry[] toArray() {
		final LinuxAcctEntry[] out = new LinuxAcctEntry[entries.size()];
		entries.toArray(out);
		return out;
	}

	//----------------------------------------------------------------

	/**
	 * Loads the data from the specified file.
	 * Please note that some virtual filesystem files (e.g. in /proc or /sys)
	 * report a size of <code>0</code>, but may still contain data.
	 *
	 * @param pFileName the file to be loaded
	 * @throws IOException
	 */
	public final void loadFromFile(final String pFileName) throws IOException {
		loadFromFile(new File(pFileName), (LinuxAcctDataPool) null);
	}

	/**
	 * Loads the data from the specified file.
	 * Please note that some virtual filesystem files (e.g. in /proc or /sys)
	 * report a size of <code>0</code>, but may still contain data.
	 *
	 * @param pFile the file to be loaded; may be gzipped
	 * @throws IOException
	 */
	public final void loadFromFile(final File pFile) throws IOException {
		loadFromFile(pFile, (LinuxAcctDataPool) null);
	}

	/**
	 * Loads the data from the specified file.
	 * Please note that some virtual filesystem files (e.g. in /proc or /sys)
	 * report a size of <code>0</code>, but may still contain data.
	 *
	 * @param pFileName the file to be loaded; may be gzipped
	 * @param pDataPool if you set this to <code>null</code> a new pool will be used
	 * @throws IOException
	 */
	public final void loadFromFile(final String pFileName, final LinuxAcctDataPool pDataPool) throws IOException {
		loadFromFile(new File(pFileName), pDataPool);
	}

	/**
	 * Loads the data from the specified file.
	 * Please note that some virtual filesystem files (e.g. in /proc or /sys)
	 * report a size of <code>0</code>, but may still contain data.
	 *
	 * @param pFile the file to be loaded; may be gzipped
	 * @param pDataPool if you set this to <code>null</code> a new pool will be used
	 * @throws IOException
	 */
	public final void loadFromFile(final File pFile, final LinuxAcctDataPool pDataPool) throws IOException {
		loadFromFile(pFile, pDataPool, false);
	}

	/**
	 * Loads the data from the specified file.
	 * Please note that some virtual filesystem files (e.g. in /proc or /sys)
	 * report a size of <code>0</code>, but may still contain data.
	 *
	 * @param pFile the file to be loaded; may be gzipped
	 * @param pDataPool if you set this to <code>null</code> a new pool will be used
	 * @param pAppend indicates whether to append the data to existing entries;
	 * if false, existing entries will be replaced
	 * @return true if any entries were actually added
	 * @throws IOException
	 */
	public final boolean loadFromFile(final File pFile, final LinuxAcctDataPool pDataPool, final boolean pAppend) throws IOException {
		final FileInputStream fis = new FileInputStream(pFile);
		try {
			InputStream is = fis;
			long fileSize = pFile.length();

			if (pFile.getName().endsWith(".gz")) {
				is = new GZIPInputStream(fis);
				// A gzipped file's on-disk size underestimates its content, so the size is scaled
				// up as if compressed to about 11%. For example, 1100 bytes gives an estimate of
				// 10000 bytes and room for about 156 entries of 64 bytes. The division by a double
				// is truncated back to long.
				fileSize /= 0.11;
			}

			return load(is, fileSize, pDataPool, pAppend);
		} finally {
			// Closing the raw file stream is enough here, because load() also closes its own
			// buffered wrapper.
			fis.close();
		}
	}

	//----------------------------------------------------------------

	/**
	 * Loads the data from the specified stream.
	 * @param pStream the input stream to load data from
	 * @throws IOException
	 */
	public final void loadFrom(final InputStream pStream) throws IOException {
		load(pStream, -1, null, false);
	}

	/**
	 * Loads the data from the specified stream.
	 * @param pStream the input stream to load data from
	 * @param pDataPool if you set this to <code>null</code> this will have
	 * the same effect as calling {@link #loadFrom(java.io.InputStream)}
	 * @throws IOException
	 */
	public final void loadFrom(final InputStream pStream, final LinuxAcctDataPool pDataPool) throws IOException {
		load(pStream, -1, pDataPool, false);
	}

	//----------------------------------------------------------------

	private boolean load(final InputStream pStream, final long pStreamSize, final LinuxAcctDataPool pDataPool, final boolean pAppend) throws IOException {

		if (!pAppend) {
			clear();

			// assume 10 entries if the size is unknown; each entry takes 64 bytes
			int size = (int) ((pStreamSize < 0) ? 10 : pStreamSize / 64);
			entries.ensureCapacity(size);
			ignoredEntryCount = 0;
		}

		final LinuxAcctDataPool dataPool = (pDataPool != null) ? pDataPool : new LinuxAcctDataPool();
		final BufferedInputStream bis = (pStream instanceof BufferedInputStream)
			? (BufferedInputStream) pStream
			: new BufferedInputStream(pStream);

		boolean stop = false;

		// the end of the stream is detected by the EOFException that
		// will be raised after trying to read the last actually existing record

		final int origSize = entries.size();
		int entryNumber = 0;
		try {

			// if need be, skip first entries
			if (pAppend) {
				entryNumber = origSize + ignoredEntryCount;
				// In append mode, this assumes the stream begins with the records already read, so
				// it skips 64 bytes for each existing or ignored entry. With 3 entries loaded and
				// none ignored, 192 bytes are skipped.
				long bytesToSkip = entryNumber * 64L;
				while (bytesToSkip > 0) {
					final long skipped = bis.skip(bytesToSkip);
					// A skip that makes no progress is taken as the end of the stream, and nothing
					// further is read.
					if (skipped <= 0) {
						stop = true;
						break;
					}
					bytesToSkip -= skipped;
				}
			}

			// read streams into LinuxAcctEntry instances
			while (!stop) {
				try {
					// The counter is 1-based and includes ignored entries, so error messages name
					// the record's position in the stream.
					entryNumber += 1;
					final LinuxAcctEntry anEntry = new LinuxAcctEntry(bis, dataPool);
					if (anEntry.isValid()) {
						entries.add(anEntry);
						// This is only true if the list is empty just after an add, so in practice
						// reading continues until the EOFException.
						stop = (entries.size() == 0);
					} else {
						ignoredEntryCount += 1;
					}
				} catch (final EOFException eofe) {
					stop = true;
				}
			}

			// wasted memory will be freed in the next GC run
			entries.trimToSize();
			return (entries.size() > origSize);
		} catch (final IllegalFormatException ife) {
			// Format errors are rethrown as IOException, with a message naming the record number
			// at which parsing failed.
			throw new IOException("entry " + entryNumber + ": " + ExceptionTool.getMessageOf(ife), ife);
		} finally {
			// The buffered wrapper is closed even when the caller passed its own stream in, so
			// that stream is closed too.
			bis.close();
		}
	}

	//----------------------------------------------------------------

	/**
	 * Dumps the data to the specified file.
	 *
	 * @param pFileName a path-name
	 * @throws IOException
	 */
	public final void dumpToFile(final String pFileName) throws IOException {
		dumpToFile(new File(pFileName));
	}

	/**
	 * Dumps the data to the specified file.
	 *
	 * @param pFile a file object
	 * @throws IOException
	 */
	public final void dumpToFile(final File pFile) throws IOException {
		final PrintWriter pw = new PrintWriter(pFile);
		try {
			dumpTo(pw);
		} finally {
			pw.close();
		}
		if (pw.checkError()) {
			throw new IOException(pFile.getName() + ": error while writing");
		}
	}

	//----------------------------------------------------------------

	/**
	 * Dumps the data to the specified writer.
	 *
	 * @param pOutWriter the output writer to write data to
	 */
	public final void dumpTo(final Writer pOutWriter) {
		final PrintWriter pw = (pOutWriter instanceof PrintWriter)
			? (PrintWriter) pOutWriter
			: new PrintWriter(pOutWriter);

		try {
			final Iterator<LinuxAcctEntry> iter = entries.iterator();
			while (iter.hasNext()) {
				final LinuxAcctEntry anEntry = iter.next();
				pw.println(anEntry.dump());
			}
		} finally {
			// The writer is flushed but not closed, so a writer passed in by the caller stays
			// open.
			pw.flush();
		}
	}
}
