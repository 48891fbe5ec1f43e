package net.brirodor.sound.mp3;

import java.util.List;

import net.brirodor.util.DuplicateTool;

/**
 * Frame class for unsupported frame types.
 */
public final class ID3v2FrameUnsupported extends ID3v2FrameBinaryBase {

	/**
	 * Creates a frame for the given frame header
	 *
	 * @param header  the frame header to use
	 */
	public ID3v2FrameUnsupported(ID3v2FrameHeader header) {
		// There is no data and the false flag is passed on; the raw bytes are kept only so the
		// frame can be written back unchanged.
		super(header, null, false);
	}

	/**
	 * Creates an independent copy of the given object
	 *
	 * @param source  the source object
	 */
	public ID3v2FrameUnsupported(ID3v2FrameUnsupported source) {
		super(source);
	}

	@Override
	public ID3v2FrameUnsupported duplicate() {
		return DuplicateTool.checkDuplicated(this, new ID3v2FrameUnsupported(this));
	}

	@Override
	public void reportConsistencyProblemsInto(List<MP3Exception> problems) {
		super.reportConsistencyProblemsInto(problems);
		if (getHeader().isEncrypted()) {
			// An encrypted header gets its own message, so encrypted frames are reported apart
			// from types that are simply unknown.
			problems.add(new MP3Exception("ID3v2: frame with ID '" + getHeader().getFrameId() + "' is encrypted (not supported)"));
		} else {
			problems.add(new MP3Exception("ID3v2: frames with ID '" + getHeader().getFrameId() + "' are not (yet) supported"));
		}
	}

	@Override
	public boolean adaptContentFrom(ID3v2Frame anotherFrame) {
		// False means content from another frame is never taken over, since the bytes cannot be
		// interpreted.
		return false;
	}

	@Override
	public boolean hasSameContentAs(ID3v2Frame anotherFrame) {
		// Only frames of this same class can match; the base class then compares the raw content.
		if (anotherFrame instanceof ID3v2FrameUnsupported) {
			return (super.hasSameContentAs(anotherFrame));
		}
		return false;
	}
}
