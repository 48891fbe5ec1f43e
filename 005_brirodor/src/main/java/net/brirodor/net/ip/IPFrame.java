package net.brirodor.net.ip;

/**
 * Representation of a generic IP frame.
 *
 */

public interface IPFrame
{


    /**
     * Returns wether the frame header is valid.
     * A call to this method will parse the header if not yet done.
     * A frame with an invalid length will always be
     * classified as invalid.
     *
     * @return wether the frame header is valid
     */
    public boolean isValid();


    /**
     * Returns the frame.
     *
     * @return     returns a freshly allocated copy of the frame
     */
    public byte[] copyFrame();


    /**
     * Gets the offset of the frame's data payload (not including the frame header).
     * If the frame is invalid, this is always the start of the frame.
     *
     * @return the offset of the frame's data payload in the data buffer
     */
    public int getFramePayloadOffset();


    /**
     * Gets the length of the frame's data payload (not including the frame header).
     * If the frame is invalid, this is always the total length of the frame.
     *
     * @return the length of the frame's data payload
     */
    public int getFramePayloadLength();


    /**
     * Returns a copy of the frame payload, i.e. the
     * the format-specific frame data, without the frame header.
     *
     * @return     returns a freshly allocated copy of the frame's payload
     */
    public byte[] copyFramePayload();


    /**
     * Returns the version of this frame which indicates
     * the format (for example "4").
     *
     * @return     returns the version of this frame
     */
    public int getVersion();


    /**
     * Returns the length of this frame's header in bytes.
     * A frame with a suspicious header length must always be treated as invalid.
     *
     * @return     returns the length of this frame's header in bytes
     */
    public int getHeaderLength();


    /**
     * Returns the type-of-service (TOS) of this frame's header.
     * This is usually set to 0, which means normal.
     *
     * @return     returns the type-of-service (TOS) of this frame's header
     */
    public int getTypeOfService();


    /**
     * Returns the total length of this frame in bytes, as stated in its header.
     * This usually equals to the frame's header length plus the
     * length of the frame's payload.
     *
     * @return     returns the total length of this frame in bytes
     */
    public int getTotalLength();


    /**
     * Returns the identification of this frame header.
     *
     * @return     returns the identification of this frame header
     */
    public int getIdentification();


    /**
     * Returns the flags of this frame header.
     *
     * @return     returns the flags of this frame header
     */
    public int getFlags();


    /**
     * Returns the fragment offset of this frame header.
     *
     * @return     returns the fragment offset of this frame header
     */
    public int getFragmentOffset();


    /**
     * Returns the time-to-live (TTL) of this frame header.
     * The TTL is decremented when passing a router, which requires
     * the header checksum to be adapted.
     *
     * @return     returns the time-to-live (TTL) of this frame header
     */
    public int getTimeToLive();


    /**
     * Returns the IP protocol of this frame header, e.g. "6".
     * The IP protocol is one of the well-known types (e.g. TCP).
     *
     * @return     returns the IP protocol of this frame header
     *
     * @see IPProtocolName
     */
    public int getProtocol();


    /**
     * Returns the header checksum of this frame header.
     * The header checksum protects the header (not the payload) from
     * technical corruption. When changing the frame's header,
     * the header's checksum must be adapted.
     *
     * @return     returns the header checksum of this frame header
     */
    public int getHeaderChecksum();


    /**
     * Returns the source IP address of the frame.
     *
     * @return     the source IP address of the frame, or <code>null</code>
     *             if the frame could not be parsed
     */
    public IPAddress getSourceAddress();


    /**
     * Returns the destination IP address of the frame.
     *
     * @return     the destination IP address of the frame, or <code>null</code>
     *             if the frame could not be parsed
     */
    public IPAddress getDestinationAddress();


}
