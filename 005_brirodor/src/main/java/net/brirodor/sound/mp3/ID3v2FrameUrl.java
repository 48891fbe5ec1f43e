package net.brirodor.sound.mp3;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import net.brirodor.util.DuplicateTool;

/**
 * ID3v2 frames with a single url.
 */
public final class ID3v2FrameUrl extends ID3v2FrameTextBaseSingle {

	/**
	 * Creates the frame with the given header
	 *
	 * @param header  the header to use in the frame
	 */
	public ID3v2FrameUrl(ID3v2FrameHeader header) {
		super(header);
	}

	/**
	 * Creates the frame for the given specification and meaning
	 *
	 * @param spec     the spec for the frame
	 * @param meaning  the meaning for the frame
	 */
	public ID3v2FrameUrl(ID3v2Spec spec, ID3v2FrameMeaning meaning) {
		this(spec.createHeaderFor(meaning));
	}

	/**
	 * Creates the frame for the given specification, meaning, and URL.
	 *
	 * @param spec     the spec for the frame
	 * @param meaning  the meaning for the frame
	 * @param url      the URL
	 */
	public ID3v2FrameUrl(ID3v2Spec spec, ID3v2FrameMeaning meaning, String url) {
		this(spec, meaning);
		setMainText(url);
	}

	/**
	 * Creates an independent copy of the source object
	 *
	 * @param source  the source object
	 */
	public ID3v2FrameUrl(ID3v2FrameUrl source) {
		super(source);
	}

	@Override
	public ID3v2FrameUrl duplicate() {
		return DuplicateTool.checkDuplicated(this, new ID3v2FrameUrl(this));
	}

	@Override
	public final void readFrom(DataInput ds, int declaredFrameDataSize) throws IOException, MP3Exception {
		int contentBytesLeft = declaredFrameDataSize;
		final int[] lengthInfo = new int[1];
		// There is no encoding byte; null is passed, so the reader chooses its default encoding
		// and the whole declared size goes to the text.
		ID3v2Text mainText = readNullTerminatedText(ds, null, null, lengthInfo);
		setText(mainText);
		contentBytesLeft -= lengthInfo[0];
		// Bytes after the terminated URL are counted as ignored. Example: size 30 with 25 bytes
		// read leaves 5.
		setIgnoredContentBytes(contentBytesLeft);
	}

	@Override
	public final void writeTo(DataOutput ds, ID3v2Spec spec) throws IOException, MP3Exception {
		// The URL is always written as ISO-8859-1 with no encoding byte, matching the read above.
		writeNullTerminatedText(ds, ID3v2TextEncoding.ISO_8859_1, getText());
	}
}
