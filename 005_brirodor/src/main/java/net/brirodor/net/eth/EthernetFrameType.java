package net.brirodor.net.eth;

/**
 * Chosen from the type/length field: up to 1500 is IEEE_802_3, 0x0600 and above is Ethernet_II.
 */
public enum EthernetFrameType
{
	/** Ethernet II frame format. */
	Ethernet_II,
	/** 802.3 frame format. */
	IEEE_802_3;

	/** JDK serial version id. */
	private static final long serialVersionUID = 2566831215928397748L;
}
