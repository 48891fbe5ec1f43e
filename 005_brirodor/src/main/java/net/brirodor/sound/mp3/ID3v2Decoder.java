/*
 * Decodes the frames of one ID3v2 tag for the major version of the spec given at construction.
 * decode checks the tag header and its version, hands the raw tag bytes to the subclass's
 * doDecode, and then requires that an extended header came back exactly when the tag header
 * announces one. Subclasses read any extended header and call decodeFrames. decodeFrames loops on
 * their readFrameHeader until it returns null. For each header it builds a frame through the spec,
 * reads the frame's bytes (inflating compressed ones) and adds the frame to the shared list. It
 * then calls notifyFrameRead so a subclass can react to the frame.
 */
package net.brirodor.sound.mp3;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Logger;

/**
 * ID3v2 Decoder
 */
public abstract class ID3v2Decoder {

	private static final Logger logger = Logger.getLogger(ID3v2Decoder.class);

	private final ID3v2Spec spec;

	/**
	 * Handed by the v2.3 and v2.4 subclasses to their frame header readers; false until set.
	 */
	private boolean allowUnrecognizedFrameHeaderFlags;

	protected ID3v2Decoder(ID3v2Spec pSpec) {
		spec = ArgumentTool.nonNullArgument(pSpec, "pSpec");
	}

	public final ID3v2Spec getSpec() {
		return spec;
	}

	public final boolean isAllowUnrecognizedFrameHeaderFlags() {
		return allowUnrecognizedFrameHeaderFlags;
	}

	public final void setAllowUnrecognizedFrameHeaderFlags(boolean pSet) {
		allowUnrecognizedFrameHeaderFlags = pSet;
	}

	/**
	 * Must read the extended header when the tag header announces one and return it, or return
	 * null otherwise; decode rejects any mismatch after this returns.
	 */
	protected abstract ID3v2TagExtendedHeader doDecode(ID3v2TagHeader pTagHeader, InputStream pTagRawData,
			ID3v2FrameListImpl pFrames) throws IOException, MP3Exception;

	/**
	 * Returns the next frame header, or null when none is found, which ends the loop in
	 * decodeFrames.
	 */
	protected abstract ID3v2FrameHeader readFrameHeader(DataInput pTagData) throws IOException, MP3Exception;

	public final ID3v2TagExtendedHeader decode(ID3v2TagHeader pTagHeader, InputStream pTagRawData, ID3v2FrameListImpl pFrames)
			throws IOException, MP3Exception {
		ArgumentTool.nonNullArgument(pTagHeader, "pTagHeader");
		if (!pTagHeader.isValid()) {
			throw new MP3Exception("ID3v2: invalid tag header");
		}
		if (pTagHeader.getVersionMajor() != spec.getMajorVersion()) {
			throw new MP3Exception("ID3v2: invalid tag version for this decoder");
		}
		ArgumentTool.nonNullArgument(pTagRawData, "pTagRawData");
		ArgumentTool.nonNullArgument(pFrames, "pFrames");

		ID3v2TagExtendedHeader hExtendedHeader = doDecode(pTagHeader, pTagRawData, pFrames);

		boolean hExtendedHeaderIndicatedByHeader = pTagHeader.isExtendedHeaderPresent();
		boolean hExtendedHeaderRead = hExtendedHeader != null;
		if (hExtendedHeaderIndicatedByHeader != hExtendedHeaderRead) {
			throw new MP3Exception(hExtendedHeaderIndicatedByHeader ? "ID3v2: according to the tag header an "
					+ "extended header is required, but none was decoded" : "ID3v2: according to the tag header "
					+ "no extended header is present, but one was decoded");
		}

		return hExtendedHeader;
	}

	/**
	 * pDataSize is the byte budget for frames; a frame whose content exceeds what is left aborts
	 * reading, and frames decoded before a failure stay in pFrames.
	 */
	protected final void decodeFrames(DataInput pTagData, ID3v2FrameListImpl pFrames, int pDataSize) throws IOException, MP3Exception {

		// Only the first error of each kind is kept; later ones are logged at debug level and
		// dropped.
		IOException aIOException = null;
		MP3Exception aMP3Exception = null;

		int hDataToReadSize = pDataSize;
		ID3v2FrameHeader hFrameHeader;
		ID3v2Frame hFrame;

		boolean isDebugEnabled = logger.isDebugEnabled();
		try {

			if (isDebugEnabled) {
				logger.debug("looking for first frame header ...");
			}
			hFrameHeader = readFrameHeader(pTagData);
			while (hFrameHeader != null) {

				if (isDebugEnabled) {
					logger.debug("found frame header: " + hFrameHeader);
				}

				hFrame = createFrame(hFrameHeader);

				int hFrameContentSize = hFrameHeader.getFrameContentSize();
				// Content size is checked against what is left, but the budget shrinks by the
				// whole frame including its header: with 100 bytes left, 40 content bytes and a
				// 10-byte header leave 50.
				if (hFrameContentSize > hDataToReadSize) {
					throw new MP3Exception("ID3v2: invalid frame size: " + hFrameContentSize
							+ " bytes while only " + hDataToReadSize + " bytes are left");
				}

				hDataToReadSize -= hFrameHeader.getTotalFrameSize();

				byte[] hFrameRawData = new byte[hFrameContentSize];
				pTagData.readFully(hFrameRawData);
				InputStream hFrameRawStream = new ByteArrayInputStream(hFrameRawData);
				int hFrameRawSize = hFrameRawData.length;
				// For compressed frames the parser gets the inflated stream and the header's
				// decompressed size instead of the raw length.
				if (hFrameHeader.isCompressed()) {
					hFrameRawStream = new InflaterInputStream(hFrameRawStream);
					hFrameRawSize = hFrameHeader.getDecompressedSize();
				}

				// Errors while parsing one frame, including those thrown by notifyFrameRead, are
				// recorded but do not stop the loop, so the next frame is still read.
				try {
					hFrame.readFrom(new DataInputStream(hFrameRawStream), hFrameRawSize);
					hFrame.checkDataValid();
					pFrames.add(hFrame);
					notifyFrameRead(hFrame, pFrames);

				} catch (IOException pError) {
					if (isDebugEnabled) {
						logger.debug("error decoding frame: " + pError, pError);
					}
					if (aIOException == null) {
						aIOException = pError;
					}

				} catch (MP3Exception pError) {
					if (isDebugEnabled) {
						logger.debug("error decoding frame: " + pError.getMessage(), pError);
					}
					if (aMP3Exception == null) {
						aMP3Exception = pError;
					}
				}

				if (isDebugEnabled) {
					logger.debug("looking for next frame header ...");
				}
				hFrameHeader = readFrameHeader(pTagData);
			}

		} catch (IOException pError) {
			// Errors from reading a header, from the size check or from the raw frame bytes end
			// the loop; frames already added stay in the list.
			if (isDebugEnabled) {
				logger.debug("error reading frame: " + pError, pError);
			}
			if (aIOException == null) {
				aIOException = pError;
			}

		} catch (MP3Exception pError) {
			if (isDebugEnabled) {
				logger.debug("error reading frame: " + pError.getMessage(), pError);
			}
			if (aMP3Exception == null) {
				aMP3Exception = pError;
			}

		} finally {
			// Whichever way the loop ends, a recorded MP3Exception is thrown in preference to a
			// recorded IOException.
			if (aMP3Exception != null) {
				throw aMP3Exception;
			}
			if (aIOException != null) {
				throw aIOException;
			}
		}
	}

	/**
	 * Encrypted frames are never handed to the spec; they, and any header for which the spec
	 * returns null, become ID3v2FrameUnsupported, so decodeFrames always has a frame to read into.
	 */
	protected final ID3v2Frame createFrame(ID3v2FrameHeader pHeader) {

		ID3v2Frame hFrame = null;

		if (!pHeader.isEncrypted()) {
			hFrame = doCreateFrame(pHeader);
		}

		if (hFrame == null) {
			hFrame = new ID3v2FrameUnsupported(pHeader);
		}

		return hFrame;
	}

	protected final ID3v2Frame doCreateFrame(ID3v2FrameHeader pHeader) {
		return spec.createFrame(pHeader);
	}

	/**
	 * Hook run after each frame has been added to the list; empty here, and anything it throws is
	 * recorded like a frame parsing error.
	 */
	protected void notifyFrameRead(ID3v2Frame pFrame, ID3v2FrameListImpl pFrames) throws IOException, MP3Exception {
	}
}
