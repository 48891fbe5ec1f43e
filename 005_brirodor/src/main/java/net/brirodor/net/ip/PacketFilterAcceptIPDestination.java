/*
 * Accepts IP frames whose destination address equals a given address, supplied as text or as an
 * address object.
 */
package net.brirodor.net.ip;

public final class PacketFilterAcceptIPDestination extends PacketFilterIPAddressBase {

	public PacketFilterAcceptIPDestination( String psIPAddressFilter ) {
		super( new IPAddressImpl( psIPAddressFilter ), false );
	}

	public PacketFilterAcceptIPDestination( IPAddress pipAddressFilter ) {
		super( pipAddressFilter, false );
	}

}
