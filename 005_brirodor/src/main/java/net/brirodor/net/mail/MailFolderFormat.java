/*
 * Lists the mail folder storage formats: MBOX, MAILDIR and MH.
 */
package net.brirodor.net.mail;

public enum MailFolderFormat {

	MBOX,
	MAILDIR,
	MH;

	private static final long serialVersionUID = -4342356870630421815L;

}
