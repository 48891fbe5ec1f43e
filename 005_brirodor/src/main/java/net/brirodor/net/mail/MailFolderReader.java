package net.brirodor.net.mail;

/**
 * Walks the entries of a folder one at a time; must be closed after use.
 */
public interface MailFolderReader {

	/**
	 * Returns the next entry, or null when there are no more.
	 */
	public MailFolderEntry readNextEntry();

	/**
	 * Releases what the reader holds.
	 */
	public void close();

}
