/*
 * Describes one stored message with its envelope sender, delivery date, extra info, flag bits and
 * message.
 */
package net.brirodor.net.mail;

import java.util.Date;

public interface MailFolderEntry {

	public String getEnvelopeSender();

	public Date getDeliveryDate();

	public String getMoreInfo();

	public int getFlags();

	public RFC822Message getMessage();

}
