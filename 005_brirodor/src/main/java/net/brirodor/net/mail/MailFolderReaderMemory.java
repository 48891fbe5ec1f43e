package net.brirodor.net.mail;

import java.util.Iterator;

/**
 * Reader over entries that are already in memory.
 */
public final class MailFolderReaderMemory implements MailFolderReader {

	private Iterator<MailFolderEntry> entries;

	public MailFolderReaderMemory( Iterator<MailFolderEntry> pEntries ) {
		// The iterator is used as given, so reading also advances the caller's iterator; null
		// reads as empty.
		entries = pEntries;
	}

	/**
	 * Returns the next entry of the iterator, or null at its end or after close().
	 */
	public MailFolderEntry readNextEntry() {
		return ( entries != null && entries.hasNext() ) ? entries.next() : null;
	}

	/**
	 * Drops the iterator.
	 */
	public void close() {
		// After close, readNextEntry returns null; closing twice does no harm.
		entries = null;
	}

}
