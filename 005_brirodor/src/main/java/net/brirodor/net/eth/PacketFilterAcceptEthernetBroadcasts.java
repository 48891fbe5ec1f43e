package net.brirodor.net.eth;

/** Packet filter to selected those packets, whose ethernet-frame reports a broadcast destination address.
 * 
 * <p><em>Note</em>: IP-level directed broadcast addresses (eg. subnet/network directed broadcasts) are not covered.
 */
public final class PacketFilterAcceptEthernetBroadcasts
	extends PacketFilterEthernetMACAddressBase
{
	public PacketFilterAcceptEthernetBroadcasts()
	{
		// Matches the destination against the all-ones address.
		super(MACAddressImpl.BROADCAST_ADDRESS, false);
	}
}
