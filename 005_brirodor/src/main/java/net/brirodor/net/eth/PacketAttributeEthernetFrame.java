package net.brirodor.net.eth;

import net.brirodor.packet.PacketAttribute;

/** PacketAttribute-instance providing access to the Ethernet frame which created the containing packet.
 * 
 * @see net.brirodor.packet.Packet
 * @see PacketAttribute
 */
public interface PacketAttributeEthernetFrame extends PacketAttribute
{
	/** Attribute-name to make the EthernetFrame-PacketAttribute available under. */
	public static final String NAME = "Ethernet";
	
	
	
	
	
	/**
	 * @return ethernet frame which created the containing packet.
	 */
	EthernetFrame getFrame();
}
