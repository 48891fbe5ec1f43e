package net.brirodor.sound.mp3;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import net.brirodor.util.DuplicateTool;

/**
 * ID3v2 frames with a single user text and description.
 */
public final class ID3v2FrameTextSingleUser extends ID3v2FrameTextBaseSingleDescr {

	/**
	 * Creates the frame with the given header
	 *
	 * @param header  the header to use in the frame
	 */
	public ID3v2FrameTextSingleUser(ID3v2FrameHeader header) {
		super(header);
	}

	/**
	 * Creates the frame for the given specification
	 *
	 * @param spec     the spec for the frame
	 */
	public ID3v2FrameTextSingleUser(ID3v2Spec spec) {
		this(spec.createHeaderFor(ID3v2FrameMeaning.TXXX));
	}

	/**
	 * Creates the frame for the given specification, description, and text.
	 *
	 * @param spec         the spec for the frame
	 * @param description  the description
	 * @param text         the main text
	 */
	public ID3v2FrameTextSingleUser(ID3v2Spec spec, String description, String text) {
		this(spec);
		setDescription(new ID3v2Text(description));
		setMainText(text);
	}

	/**
	 * Creates an independent copy of the source object
	 *
	 * @param source  the source object
	 */
	public ID3v2FrameTextSingleUser(ID3v2FrameTextSingleUser source) {
		super(source);
	}

	@Override
	public ID3v2FrameTextSingleUser duplicate() {
		return DuplicateTool.checkDuplicated(this, new ID3v2FrameTextSingleUser(this));
	}

	@Override
	public final void readFrom(DataInput ds, int declaredFrameDataSize) throws IOException, MP3Exception {
		int contentBytesLeft = declaredFrameDataSize;
		final int[] lengthInfo = new int[1];
		final ID3v2TextEncoding enc = readEncoding(ds);
		// One byte is taken off for the encoding byte read just above, so the ignored-byte count
		// covers only the two strings.
		--contentBytesLeft;
		// lengthInfo is a one-element array used as an out parameter; each read stores the bytes
		// it consumed there, and the next read overwrites it.
		ID3v2Text descr = readNullTerminatedText(ds, enc, null, lengthInfo);
		setDescription(descr);
		contentBytesLeft -= lengthInfo[0];
		ID3v2Text mainText = readNullTerminatedText(ds, enc, null, lengthInfo);
		// Both strings are read with the same encoding, taken from the single leading byte.
		setText(mainText);
		contentBytesLeft -= lengthInfo[0];
		// Whatever the declared size leaves after both strings is recorded, not skipped here.
		// Example: size 20, 1 encoding byte, 6 and 10 bytes of text leave 3.
		setIgnoredContentBytes(contentBytesLeft);
	}

	@Override
	public final void writeTo(DataOutput ds, ID3v2Spec spec) throws IOException, MP3Exception {
		// The encoding is chosen from the main text only, but it is applied to the description as
		// well.
		final ID3v2TextEncoding enc = getEncodingToWrite(getText());
		writeEncoding(ds, enc);
		writeNullTerminatedText(ds, enc, getDescription());
		writeNullTerminatedText(ds, enc, getText());
	}
}
