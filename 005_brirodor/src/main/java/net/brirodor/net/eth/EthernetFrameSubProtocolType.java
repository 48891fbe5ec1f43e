package net.brirodor.net.eth;

/** IEEE 802.3 "sub protocol" id.
 * 
 * <p>This is valid only if the containing `EthernetFrame' is of type `EthernetFrameType.Ethernet_II'.
 * 
 * @see EthernetFrame
 * @see EthernetFrameType#Ethernet_II
 */
public enum EthernetFrameSubProtocolType
{
	/**
	 * Default for unmatched type values and for every 802.3 frame.
	 */
	Unknown,
	IP_V4,
	ARP,
	RARP,
	AppleEthertalk,
	AppleARP,
	VLAN_Tag,
	Novell_IPX,
	Novell,
	/**
	 * Adding a constant needs a matching case in EthernetFrameImpl.lookupSubProtocol.
	 */
	IP_V6;

	/** JDK serial version id. */
	private static final long serialVersionUID = 4715941535463980668L;


}
