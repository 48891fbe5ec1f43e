package net.brirodor.net.eth;

/** Packet filter which selects packets whose ethernet frames are valid.
 */
public final class PacketFilterAcceptValidEthernetFrame
	extends PacketFilterEthernetBase
{
	@Override
	protected final boolean isFrameAcceptable(EthernetFrame pFrame)
	{
		// Validity is already checked by the base class before this is called, so every frame
		// reaching here passes.
		return true;
	}
	
	
	@Override
	public final String toString()
	{
		return "valid-eth";
	}
}
