package net.brirodor.net.eth;

/** Packet filter to selected those packets, whose ethernet-frame source address matches a given reference address.
 */
public final class PacketFilterAcceptEthernetSource
	extends PacketFilterEthernetMACAddressBase
{
	public PacketFilterAcceptEthernetSource(String pAddress)
	{
		// Passing true makes the base compare the frame's source address, not its destination.
		super(new MACAddressImpl(pAddress), true);
	}
	
	public PacketFilterAcceptEthernetSource(MACAddress pAddress)
	{
		super(pAddress, true);
	}
}
