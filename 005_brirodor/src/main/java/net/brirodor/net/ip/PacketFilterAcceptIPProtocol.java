/*
 * Accepts IP frames whose protocol number equals a stored number, given as a protocol name, a
 * numeric string, or an int checked against the protocol range.
 */
package net.brirodor.net.ip;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EnumHelper;

public final class PacketFilterAcceptIPProtocol extends PacketFilterIPBase {

	private final int mnProtocol;

	public PacketFilterAcceptIPProtocol( String psProtocol ) {
		// A name matching an IPProtocolName constant, in any case, is used first. Otherwise the
		// text is read as a decimal number, so an unknown name throws NumberFormatException.
		IPProtocolName eProtocol = EnumHelper.parseFromNameNullAndCaseSafe( IPProtocolName.class, psProtocol );
		if ( eProtocol != null ) {
			mnProtocol = eProtocol.toInt();
		} else {
			mnProtocol = Integer.parseInt( psProtocol );
		}
	}

	public PacketFilterAcceptIPProtocol( IPProtocolName peProtocol ) {
		mnProtocol = ArgumentTool.nonNullArgument( peProtocol, "pProtocol" ).toInt();
	}

	public PacketFilterAcceptIPProtocol( int pnProtocol ) {
		mnProtocol = ArgumentTool.valueInRange( pnProtocol, IPProtocol.MINIMUM_PROTOCOL, IPProtocol.MAXIMUM_PROTOCOL, "pnProtocol" );
	}

	/* support */

	@Override
	protected final boolean isFrameAcceptable( IPFrame pipFrame ) {
		return pipFrame.getProtocol() == mnProtocol;
	}

	/* object support */

	@Override
	public final String toString() {
		return "ip-proto == " + mnProtocol;
	}

}
