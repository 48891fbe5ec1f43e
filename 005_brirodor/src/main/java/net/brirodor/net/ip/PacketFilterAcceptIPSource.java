/*
 * Accepts IP frames whose source address equals a given address, supplied as text or as an address
 * object.
 */
package net.brirodor.net.ip;

public final class PacketFilterAcceptIPSource extends PacketFilterIPAddressBase {

	public PacketFilterAcceptIPSource( String psIPAddressFilter ) {
		super( new IPAddressImpl( psIPAddressFilter ), true );
	}

	public PacketFilterAcceptIPSource( IPAddress pipAddressFilter ) {
		super( pipAddressFilter, true );
	}

}
