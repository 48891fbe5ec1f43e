package net.brirodor.sound.mp3;

/**
 * Interface describing an ID3v2 specification.
 */
public interface ID3v2Spec {

	/**
	 * Returns the ID3v2 major version described in this specification
	 *
	 * @return  the major version
	 */
	public int getMajorVersion();

	/**
	 * Returns the length of frame IDs in this specification
	 *
	 * @return  the frame ID length
	 */
	public int getFrameIdLength();

	/**
	 * Returns the length of frame headers in this specification
	 *
	 * @return  the frame header length
	 */
	public int getFrameHeaderLength();

	/**
	 * Returns whether or not the given frame ID is a valid one
	 *
	 * @param frameId  the frame ID to test
	 * @return  <tt>true</tt> if the given frame is a valid one
	 */
	public boolean isValidFrameId(String frameId);

	/**
	 * Returns whether or not the given frame ID is declared in this specification
	 *
	 * @param frameId  the frame ID to test
	 * @return  <tt>true</tt> if the given frame is declared in this specification
	 */
	public boolean isDeclaredFrameId(String frameId);

	/**
	 * Returns the type of frame described by the given frame ID
	 *
	 * @param frameId  the frame ID to check
	 * @return  the meaning of the given frame ID
	 */
	public ID3v2FrameMeaning getMeaningOf(String frameId);

	/**
	 * Returns the frame ID for the frame with the given meaning
	 *
	 * @param meaning  the frame meaning to check
	 * @return  the frame ID
	 */
	public String getFrameIdFor(ID3v2FrameMeaning meaning);

	/**
	 * Returns the class intended to carry content of the given frame ID.
	 *
	 * @param frameId  the frame ID to check
	 * @return  the class of the frame
	 */
	public Class<? extends ID3v2Frame> getClassForFrameId(String frameId);

	/**
	 * Returns the frame object to use for the given frame header
	 *
	 * @param header  the frame header to use
	 * @return  a frame for the frame header
	 */
	public ID3v2Frame createFrame(ID3v2FrameHeader header);

	/**
	 * Creates a frame header for the given frame ID
	 *
	 * @param frameId  the frame ID to check
	 * @return  a frame header
	 */
	public ID3v2FrameHeader createHeaderFor(String frameId);

	/**
	 * Creates a frame header for the frame ID of the frame with the given meaning
	 *
	 * @param meaning  the frame meaning to check
	 * @return  a frame header for the declared frame
	 */
	public ID3v2FrameHeader createHeaderFor(ID3v2FrameMeaning meaning);
}
