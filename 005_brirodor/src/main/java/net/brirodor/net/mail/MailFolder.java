/*
 * Describes a mail folder with a format, a name, sub-folders, and entries reachable by iterator or
 * by reader.
 */
package net.brirodor.net.mail;

import java.util.Iterator;

public interface MailFolder {

	public MailFolderFormat getFormat();

	public String getName();

	public Iterator<MailFolder> getSubFolders();

	public MailFolderReader getEntryReader();

	public Iterator<MailFolderEntry> getEntries();

}
