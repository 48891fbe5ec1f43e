package net.brirodor.net.mail;

import java.util.Date;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * Immutable entry; every field except flags is checked in the constructor.
 */
public final class MailFolderEntryImpl implements MailFolderEntry {

	/* attributes */

	private final String envelopeSender;
	private final Date deliveryDate;
	private final String moreInfo;
	private final int flags;
	private final RFC822Message message;

	/* constructor */

	public MailFolderEntryImpl( String psEnvelopeSender, Date pdateDeliveryDate, String psMoreInfo, int pnFlags, RFC822Message pmsg ) {
		/* store arguments */
		envelopeSender = ArgumentTool.nonEmptyWhenTrimmed( psEnvelopeSender, "pEnvelopeSender" );
		deliveryDate = ArgumentTool.nonNullArgument( pdateDeliveryDate, "pDeliveryDate" );
		moreInfo = ArgumentTool.nonNullArgument( psMoreInfo, "pMoreInfo" );
		// Flags are stored as given, with no check against FLAG_MASK.
		flags = pnFlags;
		message = ArgumentTool.nonNullArgument( pmsg, "pMessage" );
	}

	/* standard access */

	public String getEnvelopeSender() {
		return envelopeSender;
	}

	public Date getDeliveryDate() {
		// Returns a copy because Date is mutable and would otherwise expose the stored value.
		return new Date( deliveryDate.getTime() );
	}

	public String getMoreInfo() {
		return moreInfo;
	}

	/* access to flags */

	public int getFlags() {
		return flags;
	}

	public RFC822Message getMessage() {
		return message;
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
		// The class check above makes the cast in isEqual safe.
		return isEqual( pOther );
	}

	/**
	 * Override helper for equals(). The implementation can assume that pOther is of the same type as this. The
	 * implementation is only responsible for checking the specific fields of the subclass and for passing the check
	 * through to the base class, if this is not already at the top of the hierarchy.
	 */

	protected boolean isEqual( Object pOther ) {
		MailFolderEntryImpl inst = (MailFolderEntryImpl) pOther;
		return EqualTool.equals( envelopeSender, inst.envelopeSender )
		&& EqualTool.equals( deliveryDate, inst.deliveryDate )
		&& EqualTool.equals( moreInfo, inst.moreInfo )
		&& EqualTool.equals( flags, inst.flags )
		&& EqualTool.equals( message, inst.message );
	}

	@Override
	public final int hashCode() {
		// Mixing in the class hash keeps the hash consistent with the exact-class check in equals.
		return HashTool.combine( getClass().hashCode(), computeHashCode() );
	}

	/**
	 * Override helper for hashCode(). The implementation is only responsible for combining the specific fields of the
	 * subclass and for passing the combination through to the base class, if this is not already at the top of the
	 * hierarchy.
	 */

	protected int computeHashCode() {
		return HashTool.combine( new int[] {
			HashTool.compute( envelopeSender ),
			HashTool.compute( deliveryDate ),
			HashTool.compute( moreInfo ),
			HashTool.compute( flags ),
			HashTool.compute( message )
		} );
	}

	@Override
	public String toString() {
		// Mimics an mbox "From " separator line: sender, date, extra info.
		return "From " + envelopeSender + ' ' + deliveryDate + ' ' + moreInfo;
	}

}
