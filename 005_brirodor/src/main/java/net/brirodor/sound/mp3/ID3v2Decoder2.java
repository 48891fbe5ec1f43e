/*
 * Decodes ID3v2.2 tags by reading frames with version 2 frame headers. The tag data is first
 * wrapped in ID3v2UnsyncInputStream when the header reports unsynchronization. No extended header
 * is ever read, so decode rejects a v2.2 tag header that announces one.
 */
package net.brirodor.sound.mp3;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ID3v2 Decoder for ID3v2.2
 */
public final class ID3v2Decoder2 extends ID3v2Decoder {

	public ID3v2Decoder2() {
		super(ID3v2Specs.V2);
	}

	protected final ID3v2TagExtendedHeader doDecode(ID3v2TagHeader pTagHeader, InputStream pTagRawData,
			ID3v2FrameListImpl pFrames) throws IOException, MP3Exception {

		InputStream hTagDecodedData = pTagHeader.isUnsynchronizationUsed() ? new ID3v2UnsyncInputStream(pTagRawData)
				: pTagRawData;

		DataInputStream hTagDecodedData2 = new DataInputStream(hTagDecodedData);
		ID3v2TagExtendedHeader hExtendedHeader = null;

		decodeFrames(hTagDecodedData2, pFrames, pTagHeader.getDataSize());

		return hExtendedHeader;
	}

	protected final ID3v2FrameHeader readFrameHeader(DataInput pTagData) throws IOException, MP3Exception {
		ID3v2FrameHeader hFrameHeader = new ID3v2FrameHeader();
		if (hFrameHeader.readVersion2(pTagData)) {
			return hFrameHeader;
		} else {
			return null;
		}
	}

	/**
	 * A CDM frame with uncompressed content makes decodeFrames run again over that content into
	 * the same list, so its inner frames follow the CDM frame itself; errors from this nested pass
	 * are recorded by the enclosing loop like any frame error.
	 */
	protected void notifyFrameRead(ID3v2Frame pFrame, ID3v2FrameListImpl pFrames) throws IOException, MP3Exception {
		if (pFrame instanceof ID3v2FrameCDM) {
			ID3v2FrameCDM hFrameCDM = (ID3v2FrameCDM) pFrame;
			InputStream hFrameCDMUncompressedContent = hFrameCDM.getUncompressedContent();
			if (hFrameCDMUncompressedContent != null) {
				int hFrameCDMUncompressedContentSize = hFrameCDM.getUncompressedContentSize();
				decodeFrames(new DataInputStream(hFrameCDMUncompressedContent), pFrames, hFrameCDMUncompressedContentSize);
			}
		}
	}
}
