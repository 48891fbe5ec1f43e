package net.brirodor.net.eth;

/** Common interface to ethernet frames.
 */
public interface EthernetFrame
{	
	/** Check if frame has CRC value.
	 * 
	 * @return true if there is a CRC after the ethernet frame.
	 */
	boolean hasFrameCRC();

	/** Determine validity of frame.
	 * 
	 * @return true if frames structure appears valid and data sane.
	 */
	boolean isValid();
	
	
	/** Copy entire ethernet frame.
	 * 
	 * @return newly allocated byte array containing a copy of the ethernet frame.
	 */
	byte[] copyFrame();




	/** Retrieve the start of the frame's payload.
	 * 
	 * @return Offset from frame data start to the first byte of the frame's payload portion.
	 */
	int getFramePayloadOffset();

	/** Retrieve the length of the frame's payload.
	 * 
	 * @return byte-length of the frame's payload porition.
	 */
	int getFramePayloadLength();

	/** Copy the frame's payload.
	 * 
	 * @return a newly allocated byte-array, containing a copy of the frame's payload portion. If the frame is invalid, the entire frame is returned instead.
	 * 
	 * @see #copyFrame()
	 */
	byte[] copyFramePayload();




	/** Retrieve the source address.
	 * 
	 * @return MAC address of frame's source.
	 */
	MACAddress getSourceAddress();

	/** Retrieve the destination address.
	 * 
	 * @return MAC address of frame's destination.
	 */
	MACAddress getDestinationAddress();




	/** Retrieve the frame type.
	 * 
	 * @return frame type.
	 */
	EthernetFrameType getFrameType();

	/** Retrieve the sub protocol.
	 * 
	 * @return sub protocol id. if frame type != {@link EthernetFrameType#Ethernet_II Ethernet II}, the protocol id will be {@link EthernetFrameSubProtocolType#Unknown unknown}.
	 */
	EthernetFrameSubProtocolType getSubProtocolIdentifier();
}
