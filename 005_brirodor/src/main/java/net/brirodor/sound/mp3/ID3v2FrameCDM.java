package net.brirodor.sound.mp3;

import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

import net.brirodor.util.DuplicateTool;

/**
 * frame that carries compressed data meta frames (CDM). The frame content is
 * regarded as binary data with an additional "magic" byte in front that tells
 * if it's compressed or not. Compressed data uses zlib. The compressed data
 * has an offset of 5, with the first byte containing a "magic" value of 'z'
 * and the next four bytes an uncompressed size hint.
 */
public final class ID3v2FrameCDM
	extends ID3v2FrameBinaryBase
{
	// --- init ------------------------------------------------------------------
	public ID3v2FrameCDM(ID3v2FrameHeader pHeader)
	{ super(pHeader, null); }

	/**
	 * Layout: byte 'z', then a 4-byte big-endian size hint, then zlib data. Any other first byte
	 * means the content is not compressed.
	 */
	public ID3v2FrameCDM(ID3v2FrameCDM ano)
	{ super(ano); }

	@Override
	public ID3v2FrameCDM duplicate()
	{ return DuplicateTool.checkDuplicated(this, new ID3v2FrameCDM(this)); }

	// --- accessors -------------------------------------------------------------
	/**
	 * if the content is compressed this method returns the uncompressed size
	 * hint found by the last successful call to
	 * {@link #getUncompressedContent()}. Until then <code>0</code> is
	 * returned. This method may return a positive size hint even if the
	 * returned content can't actually be decompressed.
	 * <p>
	 * @return an uncompressed size hint for the content.
	 */
	public final int getUncompressedContentSize()
	{ return (uncompressedSize); }
	/**
	 * This value is transient and is not copied by duplicate, so a copy reports 0 until it
	 * decompresses again.
	 */
	private transient int uncompressedSize;

	/**
	 * if the content is compressed this method returns an instance to read from
	 * to get uncompressed content. The content has to start with the "magic"
	 * value 'z' followed by four bytes, in big-endian order, carrying a
	 * positive uncompressed size hint for the content (which is stored in
	 * {@link #uncompressedSize}). The remaining content is zlib-compressed.
	 * <p>
	 * @return an instance to read from to get uncompressed content, or
	 * <code>null</code> if the content is not compressed.
	 */
	public final InputStream getUncompressedContent()
		throws IOException {
		InputStream ret = null;

		// At least 6 bytes are needed: the magic byte, 4 bytes of size hint and at least one byte
		// of compressed data.
		if (getRawData().getSize() > 5) {
			InputStream iStream = getRawData().getByteStream();
			if (iStream.read() == 'z') {
				int size = 0;
				for (int i = 0; i < 4; i++) {
					size <<= 8;
					// read() returns -1 at end of stream, but the size check above ensures these 4
					// bytes exist.
					size |= iStream.read();
				}
				// A hint whose top bit is set turns negative in the int and is treated as not
				// compressed.
				if (size > 0) {
					uncompressedSize = size;
					// The inflater wraps the stream after the 5-byte prefix; errors in the data
					// show up only when reading from it.
					ret = new InflaterInputStream(iStream);
				}
			}
		}

		return (ret);
	}

	// --- content ---------------------------------------------------------------
	@Override
	public boolean adaptContentFrom(ID3v2Frame ano) {
		// Content can never be taken over, because this frame type cannot be written back.
		return (false);
	}

	@Override
	public boolean hasSameContentAs(ID3v2Frame ano) {
		if (ano instanceof ID3v2FrameCDM)
			return (super.hasSameContentAs(ano));
		else
			return (false);
	}

	@Override
	public void writeTo(DataOutput oStream, ID3v2Spec pDestSpec)
		throws IOException, MP3Exception {
		throw new MP3Exception("writing of " + getHeader().getFrameId() + " frames is not supported");
	}
}
