/*
 * Supplies the version 2.4 tag and frame headers for ID3v2Encoder and allows appending, so
 * unpadded encoding ends with a header built in its footer form.
 */
package net.brirodor.sound.mp3;

/**
 * ID3v2 Encoder for ID3v2.4
 */
public final class ID3v2Encoder4 extends ID3v2Encoder {

	public ID3v2Encoder4() {
		super(ID3v2Specs.V4);
	}

	public boolean isAppendingSupported() {
		return true;
	}

	protected final byte[] encodeTagHeader(int pnDataSize, boolean pAsFooter) {
		return ID3v2TagHeader.encodeSimpleV4(pnDataSize, pAsFooter);
	}

	protected final byte[] encodeFrameHeader(ID3v2FrameHeader pHeader, int pnLength) {
		return pHeader.encodeSimpleVersion4(pnLength);
	}
}
