/*
 * Decodes ID3v2.3 tags. The data is wrapped in ID3v2UnsyncInputStream when the header reports
 * unsynchronization. An extended header is read first when the tag header announces one. The
 * frames follow, read with version 3 frame headers that honor the allow-unrecognized-flags
 * setting.
 */
package net.brirodor.sound.mp3;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ID3v2 Decoder for ID3v2.3
 */
public final class ID3v2Decoder3 extends ID3v2Decoder {

	public ID3v2Decoder3() {
		super(ID3v2Specs.V3);
	}

	protected final ID3v2TagExtendedHeader doDecode(ID3v2TagHeader pTagHeader, InputStream pTagRawData,
			ID3v2FrameListImpl pFrames) throws IOException, MP3Exception {

		InputStream hTagDecodedData = pTagHeader.isUnsynchronizationUsed() ? new ID3v2UnsyncInputStream(pTagRawData)
				: pTagRawData;

		DataInputStream hTagDecodedData2 = new DataInputStream(hTagDecodedData);
		ID3v2TagExtendedHeader3 hExtendedHeader = null;
		int hExtHeaderSize = 0;
		if (pTagHeader.isExtendedHeaderPresent()) {
			hExtendedHeader = new ID3v2TagExtendedHeader3();
			hExtendedHeader.readContent(hTagDecodedData2);
			hExtHeaderSize = hExtendedHeader.getTotalSize();
		}

		// The frame budget excludes the extended header: a data size of 1000 with a 10-byte
		// extended header leaves 990 bytes for frames.
		decodeFrames(hTagDecodedData2, pFrames, pTagHeader.getDataSize() - hExtHeaderSize);

		return hExtendedHeader;
	}

	protected final ID3v2FrameHeader readFrameHeader(DataInput pTagData) throws IOException, MP3Exception {
		ID3v2FrameHeader hFrameHeader = new ID3v2FrameHeader();
		if (hFrameHeader.readVersion3(pTagData, isAllowUnrecognizedFrameHeaderFlags())) {
			return hFrameHeader;
		} else {
			return null;
		}
	}

}
