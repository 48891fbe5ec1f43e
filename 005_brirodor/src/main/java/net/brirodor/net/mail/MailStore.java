package net.brirodor.net.mail;

/**
 * A mail folder that entries and whole folders can be added to.
 */
public interface MailStore extends MailFolder {

	/**
	 * Stores one entry; returns the number of messages written (0 or 1).
	 */
	public int add( MailFolderEntry pEntry );

	/**
	 * Creates a sub-folder named like pFolder and, if pAddContents, copies its contents into it;
	 * returns the number of messages written.
	 */
	public int add( MailFolder pFolder, boolean pAddContents );

	/**
	 * Copies all entries and sub-folders of pFolder into this folder; returns the number of
	 * messages written.
	 */
	public int addContentsOf( MailFolder pFolder );

}
