/*
 * Encodes a frame list into a complete ID3v2 tag for one spec version, with the version-specific
 * tag and frame header bytes supplied by subclasses. encode first turns every frame into its own
 * byte array, converting a frame to the class the target spec expects where needed. It then sizes
 * the padding from the minimum tag size, the minimum padding and the block size. Finally it writes
 * the tag header, the frames, and either zero padding or, when padding is off, a footer. The
 * padding and rejection settings are instance state read by every later encode call.
 */
package net.brirodor.sound.mp3;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Logger;

/**
 * ID3v2 Encoder
 */
public abstract class ID3v2Encoder {

	private static final Logger logger = Logger.getLogger(ID3v2Encoder.class);

	/**
	 * Shared zero-filled buffer; padding is written from it in pieces of at most paddingChunkSize
	 * bytes.
	 */
	private static final int paddingChunkSize = 100;
	private static final byte[] paddingChunk = new byte[paddingChunkSize];

	private final ID3v2Spec spec;

	/**
	 * When above zero, padding grows until the file size without the tag plus the whole tag is a
	 * multiple of this value; zero skips that step.
	 */
	private int paddingBlockSize;
	private int minimumPadding;
	private int minimumTagSize;
	/**
	 * Size of the file without its tag, used only to align the padding to paddingBlockSize.
	 */
	private long fileSizeWithoutID3v2Tag;

	/**
	 * When true, a frame that cannot be adapted, converted or encoded makes encode throw; when
	 * false such a frame is left out.
	 */
	private boolean rejectUnsupportedFrames = true;

	protected ID3v2Encoder(ID3v2Spec pSpec) {
		spec = ArgumentTool.nonNullArgument(pSpec, "pSpec");
	}

	public final ID3v2Spec getSpec() {
		return spec;
	}

	/**
	 * Unless a subclass returns true, only padded encoding is allowed; unpadded encoding writes a
	 * footer instead of padding.
	 */
	public boolean isAppendingSupported() {
		return false;
	}

	public final int getPaddingBlockSize() {
		return paddingBlockSize;
	}

	public final void setPaddingBlockSize(int pnPaddingBlockSize) {
		paddingBlockSize = ArgumentTool.nonNegativeValue(pnPaddingBlockSize, "pnPaddingBlockSize");
	}

	public final int getMinimumPadding() {
		return minimumPadding;
	}

	public final void setMinimumPadding(int pnMinimumPadding) {
		minimumPadding = ArgumentTool.nonNegativeValue(pnMinimumPadding, "pnMinimumPadding");
	}

	public final int getMinimumTagSize() {
		return minimumTagSize;
	}

	public final void setMinimumTagSize(int pnMinimumTagSize) {
		minimumTagSize = ArgumentTool.nonNegativeValue(pnMinimumTagSize, "pnMinimumTagSize");
	}

	public final long getFileSizeWithoutID3v2Tag() {
		return fileSizeWithoutID3v2Tag;
	}

	public final void setFileSizeWithoutID3v2Tag(long pnFileSizeWithoutID3v2Tag) {
		fileSizeWithoutID3v2Tag = ArgumentTool.nonNegativeValue(pnFileSizeWithoutID3v2Tag, "pnFileSizeWithoutID3v2Tag");
	}

	public final boolean isRejectUnsupportedFrames() {
		return rejectUnsupportedFrames;
	}

	public final void setRejectUnsupportedFrames(boolean pSet) {
		rejectUnsupportedFrames = pSet;
	}

	/**
	 * pAsTrailer asks for the footer form of the header; implementations may ignore it.
	 */
	protected abstract byte[] encodeTagHeader(int pnDataSize, boolean pAsTrailer);

	/**
	 * pnLength is the size of the frame body that follows the returned header.
	 */
	protected abstract byte[] encodeFrameHeader(ID3v2FrameHeader pHeader, int pnLength);

	public final void encode(ID3v2FrameList pFrames, DataOutput pOut) throws IOException, MP3Exception {
		encode(pFrames, pOut, true);
	}

	public final void encode(ID3v2FrameList pFrames, DataOutput pOut, boolean pWithPadding) throws IOException, MP3Exception {

		// Unpadded output ends in a footer, which only encoders that support appending may write.
		if (!pWithPadding && !isAppendingSupported()) {
			throw new MP3Exception("ID3v" + spec.getMajorVersion() + " doesn't support appending");
		}

		pFrames.checkDataValid();

		boolean isDebugEnabled = logger.isDebugEnabled();

		int hFrameHeaderLength = spec.getFrameHeaderLength();

		ArrayList<byte[]> hFrameRawData = new ArrayList<byte[]>();
		int hFramesTotalSize = 0;

		for (Iterator<ID3v2Frame> i = pFrames.iterator(); i.hasNext();) {
			ID3v2Frame hFrame = i.next();

			ID3v2FrameHeader hFrameHeader = hFrame.getHeader();
			// A null adapted header means the frame has no form in the target spec, so it counts
			// as unencodable.
			ID3v2FrameHeader hFrameHeaderEncodable = hFrameHeader.adaptToEncodeFrameFor(spec);
			String hFrameId = hFrameHeader.getFrameId();

			byte[] hFrameData = null;
			if (hFrameHeaderEncodable != null) {
				ID3v2Frame hFrameEncodable = convertFrame(hFrame, hFrameHeaderEncodable);
				if (hFrameEncodable != null) {
					if (isDebugEnabled) {
						logger.debug("encoding frame " + hFrameHeader + " (" + hFrameHeader.getSpecification() + ") to "
								+ hFrameHeaderEncodable + " (" + spec + ")");
						if (hFrameEncodable != hFrame) {
							logger.debug("=> had to convert class:");
							logger.debug("   - from " + hFrame.getClass().getName());
							logger.debug("   - to   " + hFrameEncodable.getClass().getName());
						}
					}
					hFrameData = encodeFrame(hFrameEncodable, hFrameHeaderEncodable);
					if (hFrameData != null && isDebugEnabled) {
						logger.debug("=> size: " + Integer.toString(hFrameData.length) + " bytes");
					}
				}
			}
			if (hFrameData != null) {
				// Each encoded frame must be at least as long as one frame header of this spec.
				if (hFrameData.length < hFrameHeaderLength) {
					throw new MP3Exception("invalid encoding of frame with id '" + hFrameId + "': its size is only "
							+ hFrameData.length + " bytes while " + spec + " requires at least " + hFrameHeaderLength
							+ " bytes per frame");
				}
				hFrameRawData.add(hFrameData);
				hFramesTotalSize += hFrameData.length;
			} else {
				if (rejectUnsupportedFrames) {
					throw new MP3Exception("could not encode frame with id '" + hFrameId + "'");
				}
			}
		}

		// With rejection off, every frame may have been skipped, so an empty result is refused
		// here rather than written.
		if (hFrameRawData.size() == 0) {
			throw new MP3Exception("an ID3v2 tag without frames is invalid");
		}
		if (hFramesTotalSize == 0) {
			throw new MP3Exception("an ID3v2 tag without frame data is invalid");
		}

		if (isDebugEnabled) {
			logger.debug("writing tag header: 10 bytes");
			logger.debug("writing tag frames: " + hFramesTotalSize + " bytes");
		}

		int hFramesTotalSizeWithHeader = hFramesTotalSize + ID3v2TagHeader.HEADER_SIZE;

		int hPaddingSize = 0;
		int hTagReservedSize = hFramesTotalSizeWithHeader;

		// Example with 500 frame bytes, a 10-byte header, minimum tag size 2048, minimum padding
		// 1024, block size 512 and a 1000000-byte file: 510 gives 1538 padding and 2048 reserved;
		// the minimum padding already holds; (1000000 + 2048) % 512 = 64 adds 448; padding ends at
		// 1986 and the file grows to 1002496, a multiple of 512.
		if (pWithPadding) {

			// account for padding, so the sum of padding, header and frames is
			// not lower than the minimum size
			if (hTagReservedSize < minimumTagSize) {
				hPaddingSize += minimumTagSize - hTagReservedSize;
				hTagReservedSize = minimumTagSize;
			}

			// account for padding, so the size of the padding is not lower than
			// the minimum padding size
			if (hPaddingSize < minimumPadding) {
				hTagReservedSize += minimumPadding - hPaddingSize;
				hPaddingSize = minimumPadding;
			}

			// try to accumulate padding, so the file size is divisible by
			// paddingBlockSize
			if (paddingBlockSize > 0) {
				int hBlockRemainder = (int) ((fileSizeWithoutID3v2Tag + hTagReservedSize) % paddingBlockSize);
				if (hBlockRemainder > 0) {
					hPaddingSize += paddingBlockSize - hBlockRemainder;
				}
			}
		}

		// The size written into the header counts frames and padding, not the header itself.
		int hTagDataSize = hFramesTotalSize + hPaddingSize;
		byte[] hHeader = encodeTagHeader(hTagDataSize, false);
		if (!pWithPadding) {
			// a footer follows: the header's footer flag says so
			hHeader[5] |= 0x10;
		}
		pOut.write(hHeader);

		for (Iterator<byte[]> i = hFrameRawData.iterator(); i.hasNext();) {
			pOut.write(i.next());
		}

		// padding, if any
		if (pWithPadding) {
			if (isDebugEnabled) {
				logger.debug("writing padding:    " + hPaddingSize + " bytes");
			}
			// Example: 250 bytes of padding are written as 100, 100 and 50.
			while (hPaddingSize > 0) {
				int hToWrite = hPaddingSize >= paddingChunkSize ? paddingChunkSize : hPaddingSize;
				if (hToWrite == paddingChunkSize) {
					pOut.write(paddingChunk);
				} else {
					pOut.write(paddingChunk, 0, hToWrite);
				}
				hPaddingSize -= hToWrite;
			}
		} else {
			// write the tag footer
			byte[] hFooter = encodeTagHeader(hTagDataSize, true);
			if (isDebugEnabled) {
				logger.debug("writing tag footer: " + hFooter.length + " bytes");
			}
			pOut.write(hFooter);
		}
	}

	/**
	 * Keeps the frame when its class is the one the spec maps to the target frame id; otherwise it
	 * creates that class through the spec and copies the content over, returning null if
	 * adaptContentFrom refuses.
	 */
	private ID3v2Frame convertFrame(ID3v2Frame pFrame, ID3v2FrameHeader pHeader) {
		ID3v2Frame hFrameEncodable = pFrame;
		boolean hFrameIsEncodable = true;
		if (spec.getClassForFrameId(pHeader.getFrameId()) != pFrame.getClass()) {
			hFrameEncodable = spec.createFrame(pHeader);
			if (!hFrameEncodable.adaptContentFrom(pFrame)) {
				hFrameIsEncodable = false;
			}
		}
		return hFrameIsEncodable ? hFrameEncodable : null;
	}

	/**
	 * The body goes into a buffer first because the frame header needs its length; header and body
	 * are then joined into one array. When rejection is off, only an MP3Exception turns into a
	 * null result, and an IOException still propagates.
	 */
	private byte[] encodeFrame(ID3v2Frame pFrame, ID3v2FrameHeader pHeader) throws IOException, MP3Exception {

		try {

			ByteArrayOutputStream hBOS = new ByteArrayOutputStream();
			DataOutputStream hOut = new DataOutputStream(hBOS);

			pFrame.writeTo(hOut, spec);
			hOut.flush();
			hOut.close();

			byte[] hBody = hBOS.toByteArray();
			int hBodySize = hBody.length;
			byte[] hHeader = encodeFrameHeader(pHeader, hBodySize);
			int hHeaderSize = hHeader.length;

			byte[] hTotal = new byte[hBodySize + hHeaderSize];
			System.arraycopy(hHeader, 0, hTotal, 0, hHeaderSize);
			System.arraycopy(hBody, 0, hTotal, hHeaderSize, hBodySize);

			return hTotal;

		} catch (MP3Exception e) {

			if (rejectUnsupportedFrames) {
				throw e;
			}

			if (logger.isInfoEnabled()) {
				logger.info("ignoring frame due to encoding error: " + e.getMessage());
			}
			return null;
		}
	}
}
