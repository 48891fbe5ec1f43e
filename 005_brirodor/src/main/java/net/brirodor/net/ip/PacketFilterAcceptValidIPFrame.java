/*
 * Accepts every packet whose IP frame attribute is present and valid, since the base class checks
 * validity before calling isFrameAcceptable.
 */
package net.brirodor.net.ip;

public final class PacketFilterAcceptValidIPFrame extends PacketFilterIPBase {

	/* constructor */

	public PacketFilterAcceptValidIPFrame() {
	}

	/* support */

	@Override
	protected final boolean isFrameAcceptable( IPFrame pipFrame ) {
		return true;
	}

	/* object support */

	@Override
	public final String toString() {
		return "valid-ip";
	}

}
