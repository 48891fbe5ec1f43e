package net.brirodor.sound.mp3;

import java.util.List;

import net.brirodor.util.DuplicateTool;

/**
 * Frame class for unsupported frame types that do have an owner identifier.
 */
public final class ID3v2FrameUnsupportedWithOwner extends ID3v2FrameBinaryBaseOwner {

	/**
	 * Creates a frame for the given frame header
	 *
	 * @param header  the frame header to use
	 */
	public ID3v2FrameUnsupportedWithOwner(ID3v2FrameHeader header) {
		// No data is passed to the base, and the false flag is handed on to
		// ID3v2FrameBinaryBaseOwner.
		super(header, false);
	}

	/**
	 * Creates an independent copy of the given object
	 *
	 * @param source  the source object
	 */
	public ID3v2FrameUnsupportedWithOwner(ID3v2FrameUnsupportedWithOwner source) {
		super(source);
	}

	@Override
	public ID3v2FrameUnsupportedWithOwner duplicate() {
		return DuplicateTool.checkDuplicated(this, new ID3v2FrameUnsupportedWithOwner(this));
	}

	@Override
	public void reportConsistencyProblemsInto(List<MP3Exception> problems) {
		super.reportConsistencyProblemsInto(problems);
		if (getHeader().isEncrypted()) {
			// The encrypted case takes priority over the message for an unsupported frame type.
			problems.add(new MP3Exception("ID3v2: frame with ID '" + getHeader().getFrameId() + "' is encrypted (not supported)"));
		} else {
			problems.add(new MP3Exception("ID3v2: frames with ID '" + getHeader().getFrameId() + "' are not (yet) supported"));
		}
	}

	@Override
	public boolean adaptContentFrom(ID3v2Frame anotherFrame) {
		// Merging content is refused because the data behind the owner cannot be interpreted.
		return false;
	}

	@Override
	public boolean hasSameContentAs(ID3v2Frame anotherFrame) {
		// Only frames of this same class count as equal, so a plain ID3v2FrameUnsupported never
		// matches one with an owner.
		if (anotherFrame instanceof ID3v2FrameUnsupportedWithOwner) {
			return (super.hasSameContentAs(anotherFrame));
		}
		return false;
	}
}
