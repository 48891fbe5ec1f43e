package net.brirodor.net.eth;

import net.brirodor.util.ArgumentTool;

/** Common base of filters checking ethernet-address parts of ethernet-frames.
 */
public abstract class PacketFilterEthernetMACAddressBase
	extends PacketFilterEthernetBase
{
	/** Address to match. */
	private final MACAddress	address;
	
	/** True if checking source address. */
	private final boolean		matchSource;
	
	
	
	
	
	/** Create a new instance.
	 * 
	 * @param pAddress MAC address to compare against.
	 * @param pbMatchSource {@code true} if checking source address, {@code false} if destination.
	 */
	protected PacketFilterEthernetMACAddressBase(MACAddress pAddress, boolean pbMatchSource)
	{
		this.address		= ArgumentTool.nonNullArgument(pAddress, "pAddress");
		this.matchSource	= pbMatchSource;
	}
	
	
	
	@Override
	protected final boolean isFrameAcceptable(EthernetFrame pFrame)
	{
		final MACAddress	lFrameAddress	= (matchSource ? pFrame.getSourceAddress() : pFrame.getDestinationAddress());
		
		// The reference address is on the left, so a null frame address gives false.
		return address.equals(lFrameAddress);
	}
	
	
	@Override
	public final String toString()
	{
		// Text form of the rule, e.g. "src-mac == 00:11:22:33:44:55".
		return ((matchSource ? "src" : "dst") + "-mac == " + address.toString());
	}
}
