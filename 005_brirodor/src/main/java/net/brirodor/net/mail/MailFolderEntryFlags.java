/*
 * Holds the bit values for a folder entry's flags. FLAG_MASK (0x3F) is the OR of the six flags,
 * and FLAGS_VALID uses the top bit.
 */
package net.brirodor.net.mail;

public final class MailFolderEntryFlags {

	public static final int NONE = 0x0000;
	public static final int DRAFT = 0x0001;
	public static final int FLAGGED = 0x0002;
	public static final int PASSED = 0x0004;
	public static final int REPLIED = 0x0008;
	public static final int SEEN = 0x0010;
	public static final int TRASHED = 0x0020;
	public static final int FLAG_MASK = 0x003F;
	public static final int FLAGS_VALID = 0x80000000;

	private MailFolderEntryFlags() {
	}

}
