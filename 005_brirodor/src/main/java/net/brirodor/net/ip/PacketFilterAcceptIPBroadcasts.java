/*
 * Accepts IP frames whose destination address equals the broadcast address.
 */
package net.brirodor.net.ip;

public final class PacketFilterAcceptIPBroadcasts extends PacketFilterIPAddressBase {

	public PacketFilterAcceptIPBroadcasts() {
		super( IPAddressImpl.BROADCAST_ADDRESS, false );
	}

}
