package net.brirodor.sound.mp3;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import net.brirodor.util.DuplicateTool;

/**
 * ID3v2 frames with a single string.
 */
public final class ID3v2FrameTextSingle extends ID3v2FrameTextBaseSingle {

	/**
	 * Creates the frame with the given header
	 *
	 * @param header  the header to use in the frame
	 */
	public ID3v2FrameTextSingle(ID3v2FrameHeader header) {
		super(header);
	}

	/**
	 * Creates the frame for the given specification and meaning
	 *
	 * @param spec     the spec for the frame
	 * @param meaning  the meaning for the frame
	 */
	public ID3v2FrameTextSingle(ID3v2Spec spec, ID3v2FrameMeaning meaning) {
		this(spec.createHeaderFor(meaning));
	}

	/**
	 * Creates the frame for the given specification, meaning, and text.
	 *
	 * @param spec     the spec for the frame
	 * @param meaning  the meaning for the frame
	 * @param text     the main text
	 */
	public ID3v2FrameTextSingle(ID3v2Spec spec, ID3v2FrameMeaning meaning, String text) {
		this(spec, meaning);
		// The header is built first through this(spec, meaning), so the text is set on a frame
		// that already has its ID.
		setMainText(text);
	}

	/**
	 * Creates an independent copy of the source object
	 *
	 * @param source  the source object
	 */
	public ID3v2FrameTextSingle(ID3v2FrameTextSingle source) {
		super(source);
	}

	@Override
	public ID3v2FrameTextSingle duplicate() {
		// The copy goes through DuplicateTool.checkDuplicated together with this frame before it
		// is returned, so every subclass duplicates the same way.
		return DuplicateTool.checkDuplicated(this, new ID3v2FrameTextSingle(this));
	}

	@Override
	public final void readFrom(DataInput ds, int declaredFrameDataSize) throws IOException, MP3Exception {
		// The base class does all parsing here; this class only fixes the plain single-string
		// layout, with no description field.
		readSingle(ds, declaredFrameDataSize);
	}

	@Override
	public final void writeTo(DataOutput ds, ID3v2Spec spec) throws IOException, MP3Exception {
		// The spec argument is ignored, so the byte layout does not change with the ID3v2 major
		// version.
		writeSingle(ds);
	}
}
