/*
 * Base for filters that compare one fixed address against either the source or the destination
 * address of a valid IP frame. The flag set at construction picks which side is compared.
 */
package net.brirodor.net.ip;

import net.brirodor.util.ArgumentTool;

public abstract class PacketFilterIPAddressBase extends PacketFilterIPBase {

	private final IPAddress mipAddress;

	private final boolean mbSourceBased;

	protected PacketFilterIPAddressBase( IPAddress pipAddress, boolean pbSourceBased ) {
		/* constructor */
		mipAddress = ArgumentTool.nonNullArgument( pipAddress, "pAddress" );
		mbSourceBased = pbSourceBased;
	}

	/* support */

	@Override
	protected final boolean isFrameAcceptable( IPFrame pipFrame ) {
		// With mbSourceBased true the source address is compared, otherwise the destination.
		// Equality is decided by the filter address's equals.
		IPAddress ipAddressToCheck = mbSourceBased ? pipFrame.getSourceAddress() : pipFrame.getDestinationAddress();
		return mipAddress.equals( ipAddressToCheck );
	}

	/* object support */

	@Override
	public final String toString() {
		return ( mbSourceBased ? "src" : "dst" ) + "-ip == " + mipAddress.toString();
	}

}
