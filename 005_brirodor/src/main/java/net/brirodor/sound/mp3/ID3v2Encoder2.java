/*
 * Supplies the version 2.2 tag and frame headers for ID3v2Encoder; it ignores the footer flag and
 * inherits the refusal to encode without padding.
 */
package net.brirodor.sound.mp3;

/**
 * ID3v2 Encoder for ID3v2.2
 */
public final class ID3v2Encoder2 extends ID3v2Encoder {

	public ID3v2Encoder2() {
		super(ID3v2Specs.V2);
	}

	protected final byte[] encodeTagHeader(int pnDataSize, boolean ignoredAsFooter) {
		return ID3v2TagHeader.encodeSimpleV2(pnDataSize);
	}

	protected final byte[] encodeFrameHeader(ID3v2FrameHeader pHeader, int pnLength) {
		return pHeader.encodeSimpleVersion2(pnLength);
	}
}
