package net.brirodor.net.mail;

import java.io.File;
import java.util.Iterator;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.ReadOnlySet;

/**
 * Common base for folder stores that write to disk, with optional duplicate detection by content.
 */
public abstract class MailFolderImplBase implements MailStore {

	protected final static int MESSAGE_DOES_NOT_EXIST = 1;

	protected final static int MESSAGE_EXISTS_WITH_DIFFERENT_CONTENT = 2;

	protected final static int MESSAGE_EXISTS_WITH_SAME_CONTENT = 3;

	private final String name;

	/**
	 * When false, any existing file counts as a duplicate without being read.
	 */
	private final boolean checkContents;

	private final ReadOnlySet<String> headerNamesToStrip;

	private final ReadOnlySet<String> headerPrefixesToStrip;

	protected MailFolderImplBase( String psName, boolean pbCheckContents, ReadOnlySet<String> pcolHeaderNamesToStrip, ReadOnlySet<String> pcolHeaderPrefixesToStrip ) {
		name = ArgumentTool.nonEmptyWhenTrimmed( psName, "pName" );
		checkContents = pbCheckContents;
		headerNamesToStrip = pcolHeaderNamesToStrip;
		headerPrefixesToStrip = pcolHeaderPrefixesToStrip;
	}

	public abstract MailFolderFormat getFormat();

	public final String getName() {
		return name;
	}

	public MailFolderReader getEntryReader() {
		// Loads all entries through getEntries() into memory; subclasses can override for
		// streaming.
		return new MailFolderReaderMemory(getEntries());
	}

	protected final boolean checkContentsForDuplicates() {
		return checkContents;
	}

	protected final ReadOnlySet<String> getHeaderNamesToStrip() {
		return headerNamesToStrip;
	}

	protected final ReadOnlySet<String> getHeaderPrefixesToStrip() {
		return headerPrefixesToStrip;
	}

	/**
	 * Copies all entries, then each sub-folder recursively, and returns the total that add()
	 * reports.
	 */
	public final int addContentsOf( MailFolder pFolder ) {
		int cntAdded = 0;
		MailFolderReader mailReader = pFolder.getEntryReader();
		try {
			while (true) {
				MailFolderEntry entry = mailReader.readNextEntry();
				if (entry == null) {
					break;
				}
				// Entries are added one at a time so that each message can be unloaded before the
				// next is read.
				cntAdded += add(entry );
				/* throw away any cached content to reduce heap usage */
				entry.getMessage().unload();
			}
		} finally {
			// Closes the reader even when add() throws.
			mailReader.close();
		}
		for ( Iterator<MailFolder> iSubFolders = pFolder.getSubFolders(); iSubFolders.hasNext(); ) {
			MailFolder subFolder = iSubFolders.next();
			// true passes recursion into the nested folders.
			cntAdded += add( subFolder, true );
		}
		return cntAdded;
	}

	/**
	 * Returns one of the MESSAGE_ constants for a message that would be stored at pFile.
	 */
	protected final int checkMessageState( File pFile, RFC822Message pMessage ) {
		if ( pFile.exists() ) {
			if ( checkContents ) {
				// The stored file is read with the same header stripping so that both sides are
				// compared alike.
				RFC822MessageImplFile fileContents = new RFC822MessageImplFile( pFile, headerNamesToStrip, headerPrefixesToStrip );
				// A cheap hash comparison rules out most mismatches before the full comparison.
				if ( pMessage.getQuickHashCode() == fileContents.getQuickHashCode() ) {
					if ( pMessage.hasSameContentAs( fileContents ) ) {
						return MESSAGE_EXISTS_WITH_SAME_CONTENT;
					} else {
						return MESSAGE_EXISTS_WITH_DIFFERENT_CONTENT;
					}
				} else {
					return MESSAGE_EXISTS_WITH_DIFFERENT_CONTENT;
				}
			} else {
				// Without content checks, the mere existence of the file is taken as the same
				// message.
				return MESSAGE_EXISTS_WITH_SAME_CONTENT;
			}
		} else {
			return MESSAGE_DOES_NOT_EXIST;
		}
	}

	/* object support */

	@Override
	public final boolean equals( Object pOther ) {
		if ( pOther == this ) {
			return true;
		}
		if ( pOther == null || getClass() != pOther.getClass() ) {
			return false;
		}
		return isEqual( pOther );
	}

	/**
	 * Override helper for equals(). The implementation can assume that pOther is of the same type as this. The
	 * implementation is only responsible for checking the specific fields of the subclass and for passing the check
	 * through to the base class, if this is not already at the top of the hierarchy.
	 */

	protected boolean isEqual( Object pOther ) {
		MailFolderImplBase inst = (MailFolderImplBase) pOther;
		// The strip sets are compared as values, so folders with equal settings are equal.
		return EqualTool.equals( name, inst.name ) && EqualTool.equals( checkContents, inst.checkContents ) && EqualTool.equals( headerNamesToStrip, inst.headerNamesToStrip ) && EqualTool.equals( headerPrefixesToStrip, inst.headerPrefixesToStrip );
	}

	@Override
	public final int hashCode() {
		return HashTool.combine( getClass().hashCode(), computeHashCode() );
	}

	/**
	 * Override helper for hashCode(). The implementation is only responsible for combining the specific fields of the
	 * subclass and for passing the combination through to the base class, if this is not already at the top of the
	 * hierarchy.
	 */

	protected int computeHashCode() {
		return HashTool.combine( new int[] { HashTool.compute( name ), HashTool.compute( checkContents ), HashTool.compute( headerNamesToStrip ), HashTool.compute( headerPrefixesToStrip ) } );
	}

}
