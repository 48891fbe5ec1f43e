package net.brirodor.sound.mp3;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import net.brirodor.util.DuplicateTool;

/**
 * ID3v2 frames with a single user URL and description.
 */
public final class ID3v2FrameUrlUser extends ID3v2FrameTextBaseSingleDescr {

	/**
	 * Creates the frame with the given header
	 *
	 * @param header  the header to use in the frame
	 */
	public ID3v2FrameUrlUser(ID3v2FrameHeader header) {
		super(header);
	}

	/**
	 * Creates the frame for the given specification
	 *
	 * @param spec     the spec for the frame
	 */
	public ID3v2FrameUrlUser(ID3v2Spec spec) {
		this(spec.createHeaderFor(ID3v2FrameMeaning.WXXX));
	}

	/**
	 * Creates the frame for the given specification, description, and URL.
	 *
	 * @param spec         the spec for the frame
	 * @param description  the description
	 * @param url          the main URL
	 */
	public ID3v2FrameUrlUser(ID3v2Spec spec, String description, String url) {
		this(spec);
		setDescription(new ID3v2Text(description));
		setMainText(url);
	}

	/**
	 * Creates an independent copy of the source object
	 *
	 * @param source  the source object
	 */
	public ID3v2FrameUrlUser(ID3v2FrameUrlUser source) {
		super(source);
	}

	@Override
	public ID3v2FrameUrlUser duplicate() {
		return DuplicateTool.checkDuplicated(this, new ID3v2FrameUrlUser(this));
	}

	@Override
	public final void readFrom(DataInput ds, int declaredFrameDataSize) throws IOException, MP3Exception {
		int contentBytesLeft = declaredFrameDataSize;
		final int[] lengthInfo = new int[1];
		final ID3v2TextEncoding enc = readEncoding(ds);
		// The encoding byte is counted against the declared size before the strings are read.
		--contentBytesLeft;
		// Only the description uses the encoding that was read; the URL after it is read with
		// null.
		ID3v2Text descr = readNullTerminatedText(ds, enc, null, lengthInfo);
		setDescription(descr);
		contentBytesLeft -= lengthInfo[0];
		// Passing null here reads the URL without the frame's encoding, just as the main text of
		// ID3v2FrameUrl is read.
		ID3v2Text mainText = readNullTerminatedText(ds, null, null, lengthInfo);
		setText(mainText);
		contentBytesLeft -= lengthInfo[0];
		setIgnoredContentBytes(contentBytesLeft);
	}

	@Override
	public final void writeTo(DataOutput ds, ID3v2Spec spec) throws IOException, MP3Exception {
		// The encoding is chosen from the description alone, because the URL is always written as
		// ISO-8859-1.
		final ID3v2TextEncoding enc = getEncodingToWrite(getDescription());
		writeEncoding(ds, enc);
		writeNullTerminatedText(ds, enc, getDescription());
		writeNullTerminatedText(ds, ID3v2TextEncoding.ISO_8859_1, getText());
	}
}
