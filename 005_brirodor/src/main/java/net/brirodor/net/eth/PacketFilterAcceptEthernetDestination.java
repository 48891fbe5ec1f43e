package net.brirodor.net.eth;

/** Packet filter to selected those packets, whose ethernet-frame destination address matches a given reference address.
 */
public final class PacketFilterAcceptEthernetDestination
	extends PacketFilterEthernetMACAddressBase
{
	public PacketFilterAcceptEthernetDestination(String pAddress)
	{
		// The string is parsed right away; a malformed address throws IllegalArgumentException
		// here.
		super(new MACAddressImpl(pAddress), false);
	}
	
	public PacketFilterAcceptEthernetDestination(MACAddress pAddress)
	{
		super(pAddress, false);
	}
}
