package net.brirodor.net.mail;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import net.brirodor.util.EOL;

/**
 * An RFC 822 message (header lines, empty line, body) whose content can be compared and saved.
 */
public interface RFC822Message {

	/**
	 * Hash of the content, independent of line ends; equal contents give equal values.
	 */
	public int getQuickHashCode();

	/**
	 * Returns whether pOther has the same lines as this message.
	 */
	public boolean hasSameContentAs( RFC822Message pOther );

	/**
	 * Writes the message to pFile with the line ends pEol; the file gets pDeliveryDate as its
	 * modification time.
	 */
	public void saveTo( File pFile, Date pDeliveryDate, EOL pEol ) throws IOException;

	/**
	 * Drops any cached content; it is read again when needed.
	 */
	public void unload();

}
