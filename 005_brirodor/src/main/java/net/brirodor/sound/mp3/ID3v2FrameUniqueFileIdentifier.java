package net.brirodor.sound.mp3;

import net.brirodor.util.DuplicateTool;

/**
 * ID3v2 frames 'UFID'.
 */
public final class ID3v2FrameUniqueFileIdentifier extends ID3v2FrameBinaryBaseOwner {

	/**
	 * Creates the frame with the given header
	 *
	 * @param header  the header to use in the frame
	 */
	public ID3v2FrameUniqueFileIdentifier(ID3v2FrameHeader header) {
		// There is no id data yet; a frame built from a header alone expects it to be filled by
		// reading.
		super(header, null);
	}

	/**
	 * Creates an empty frame for the given specification
	 *
	 * @param spec  the specification to create the frame for
	 */
	public ID3v2FrameUniqueFileIdentifier(ID3v2Spec spec) {
		this(spec.createHeaderFor(ID3v2FrameMeaning.UFID));
	}

	/**
	 * Creates a frame for the given specification, owner, and unique id.
	 *
	 * @param spec     the specification to create the frame for
	 * @param owner    the owner for the frame id
	 * @param uniqueId  the unique data for the frame
	 */
	public ID3v2FrameUniqueFileIdentifier(ID3v2Spec spec, String owner, final byte[] uniqueId) {
		// The unique id bytes go to the base constructor, and the owner is set afterwards on the
		// finished frame.
		super(spec.createHeaderFor(ID3v2FrameMeaning.UFID), uniqueId);
		setOwnerId(new ID3v2Text(owner));
	}

	/**
	 * Copy constructor
	 *
	 * @param source  the source frame
	 */
	public ID3v2FrameUniqueFileIdentifier(ID3v2FrameUniqueFileIdentifier source) {
		super(source);
	}

	@Override
	public ID3v2FrameUniqueFileIdentifier duplicate() {
		return DuplicateTool.checkDuplicated(this, new ID3v2FrameUniqueFileIdentifier(this));
	}
}
