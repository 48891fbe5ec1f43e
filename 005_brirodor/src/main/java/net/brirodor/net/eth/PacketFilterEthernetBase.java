package net.brirodor.net.eth;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketAttribute;
import net.brirodor.packet.support.PacketFilterBase;
import net.brirodor.util.Logger;

/** Common base of all filters working on Ethernet-level header data.
 */
public abstract class PacketFilterEthernetBase
	extends PacketFilterBase
{
	/** Class logger. */
	private static final Logger	LOG	= Logger.getLogger(PacketFilterEthernetBase.class);


	/* (non-Javadoc)
	 * @see net.brirodor.packet.support.PacketFilterBase#isAcceptable(net.brirodor.packet.Packet)
	 */
	@Override
	protected final boolean isAcceptable(Packet pPacket)
	{
		boolean	lbResult = false;
		
		// Packets without an Ethernet attribute are rejected and logged, never passed through.
		final PacketAttribute		lAttribute	= pPacket.getAttribute(PacketAttributeEthernetFrame.NAME);
		final PacketAttributeEthernetFrame	lFrameInfo	= ((lAttribute instanceof PacketAttributeEthernetFrame) ? (PacketAttributeEthernetFrame) lAttribute : null);
		
		if (lFrameInfo != null)
		{
			final EthernetFrame	lFrame = lFrameInfo.getFrame();
			
			// Invalid frames are rejected here, so subclasses only see parsed, valid frames.
			if (lFrame.isValid())
			{
				lbResult = isFrameAcceptable(lFrame);
			} // frame valid
		} // got frame
		else // no ethernet info
		{
			LOG.warn("no Ethernet attribute on packet");
		} // no ethernet info
		
		return lbResult;
	}



	/** Check if the specific packet is acceptable in terms of ethernet data.
	 * 
	 * @param pFrame ethernet data.
	 * 
	 * @return true if all criteria have been passed.
	 * 
	 * @see #isAcceptable(Packet)
	 */
	protected abstract boolean isFrameAcceptable(EthernetFrame pFrame);



	/** Make constructor visible to subclasses only.
	*/
	protected PacketFilterEthernetBase()
	{}
}
