package net.brirodor.net.eth;

import net.brirodor.packet.PacketDataBinary;
import net.brirodor.packet.support.PacketAttributeBase;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/** Implementation of PacketAttributeEthernetFrame.
 * 
 * @see PacketAttributeEthernetFrame
 */
public final class PacketAttributeEthernetFrameImpl
	extends PacketAttributeBase
	implements PacketAttributeEthernetFrame
{
	/** JDK serial-version id. */
	private static final long	serialVersionUID	= -8393781148675820938L;
	
	
	/** EthernetFrame-Attribute to this packet. */
	private EthernetFrameImpl mFrame;
	
	
	
	
	
	/** Create a new instance.
	 * 
	 * <p>Initializes `this' instance with empty packet data.
	 */
	public PacketAttributeEthernetFrameImpl()
	{
		// An empty array makes a frame that is always invalid.
		this(new byte[0]);
	}
	
	
	
	/** Create a new instance.
	 * 
	 * <p>Initializes `this' instance with raw-packet data, which are sourced from a PacketDataBinary instance.
	 * 
	 * @param pPacketDataSrc spurce of raw packet data.
	 */
	public PacketAttributeEthernetFrameImpl(PacketDataBinary pPacketDataSrc)
	{
		// The bytes are passed to the frame as they are, so the frame reads the source's array.
		this(ArgumentTool.nonNullArgument(pPacketDataSrc).getBinary().getBytes());
	}
	
	
	/** Create a new instance.
	 * 
	 * <p>Initializes `this' instance with raw-packet data.
	 * 
	 * @param pRawPacketData array of raw ethernet data.
	 */
	public PacketAttributeEthernetFrameImpl(byte[] pRawPacketData)
	{
		super(PacketAttributeEthernetFrame.NAME);
		
		mFrame = createEthernetFrame(pRawPacketData);
	}
	
	
	
	/** Create a new instance.
	 * 
	 * <p>Initializes `this' instance wwith data copied from its protoype.
	 * 
	 * @param pPattern protoype instance from which to copy data.
	 */
	public PacketAttributeEthernetFrameImpl(PacketAttributeEthernetFrameImpl pPattern)
	{
		super(pPattern);
		
		// Duplicates the frame so the copy keeps its own parsed state; the raw bytes stay shared.
		copyFrameFrom(pPattern);
	}
	
	
	
	@Override
	public PacketAttributeEthernetFrameImpl duplicate()
	{
		return DuplicateTool.checkDuplicated(this, new PacketAttributeEthernetFrameImpl(this));
	}
	
	
	
	/* (non-Javadoc)
	 * @see net.brirodor.packet.PacketAttribute#refresh()
	 */
	@Override
	public void refresh()
	{
		super.refresh();
		
		// Makes the frame parse again on next access, picking up any change to the shared raw
		// bytes.
		mFrame.invalidateCachedInfo();
	}
	
	
	
	/* (non-Javadoc)
	 * @see net.brirodor.net.eth.PacketAttributeEthernetFrame#getFrame()
	 */
	@Override
	public final EthernetFrame getFrame()
	{
		return mFrame;
	}
	
	
	
	/** Create an EthernetFrame instance from given packet-data source.
	 * 
	 * <p>If the data source is {@code null}, a frame instance to empty packet data is returned.
	 * 
	 * @param pPacketDataSrc spurce of raw packet data.
	 * 
	 * @return newly allocated EthernetFrame instance with packet data from source.
	 */
	public static EthernetFrameImpl createEthernetFrame(PacketDataBinary pPacketDataSrc)
	{
		// A null source gives an empty, always invalid frame, not an exception.
		final byte[] lBinary = ((pPacketDataSrc == null) ? null : pPacketDataSrc.getBinary().getBytes());
		
		return createEthernetFrame(lBinary);
	}
	
	
	/** Create an EthernetFrame instance from raw ethernet data array.
	 * 
	 * <p>If the data array is {@code null}, a frame instance to empty frame data is returned.
	 * 
	 * @param pRawPacketData array of raw ethernet data.
	 * 
	 * @return newly allocated EthernetFrame instance wrapping the given data.
	 */
	public static EthernetFrameImpl createEthernetFrame(byte[] pRawPacketData)
	{
		// Null is replaced with an empty array because the frame constructor rejects null.
		return new EthernetFrameImpl((pRawPacketData == null) ? new byte[0] : pRawPacketData);
	}
	
	
	
	
	/* (non-Javadoc)
	 * @see net.brirodor.packet.support.PacketAttributeBase#isEqual(java.lang.Object)
	 */
	@Override
	protected boolean isEqual(Object pWith)
	{
		final PacketAttributeEthernetFrameImpl lWith = (PacketAttributeEthernetFrameImpl) pWith;
		
		// Frames compare by raw bytes and CRC flag, not by parsed fields.
		return super.isEqual(pWith) && EqualTool.equals(this.mFrame, lWith.mFrame);
	}
	
	
	/* (non-Javadoc)
	 * @see net.brirodor.packet.support.PacketAttributeBase#computeHashCode()
	 */
	@Override
	protected int computeHashCode()
	{
		return HashTool.combine(
			super.computeHashCode(),
			HashTool.compute(this.mFrame));
	}
	
	
	/* (non-Javadoc)
	 * @see net.brirodor.packet.support.PacketAttributeBase#toString()
	 */
	@Override
	public String toString()
	{
		return super.toString() + "=" + mFrame.toString();
	}
	
	
	
	
	private void copyFrameFrom(PacketAttributeEthernetFrameImpl pOther)
	{
		// Requires the prototype's frame to be non-null, which every constructor ensures.
		mFrame = pOther.mFrame.duplicate();
	}
}
