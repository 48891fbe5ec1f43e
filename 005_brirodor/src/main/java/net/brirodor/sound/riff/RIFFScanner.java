package net.brirodor.sound.riff;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import net.brirodor.sound.data.DataAccess;
import net.brirodor.sound.data.DataAccessImplFile;
import net.brirodor.sound.data.DataRange;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Logger;
import net.brirodor.util.StringTool;

/**
 * This class can be used in order to scan for RIFFs.
 * The class is not designed to be reentrant.
 */
public final class RIFFScanner {


    /**
     * Debug logging is checked before building strings, because building them for every chunk is
     * costly.
     */
    private static final Logger log = Logger.getLogger(RIFFScanner.class);


    // buffer for the header (size+id)
    private final byte[] headerBuffer = new byte[RIFFChunk.CHUNK_HEADER_SIZE];

    // buffer for RIFF or LIST type identifiers
    private final byte[] typeIdBuffer = new byte[RIFFChunkId.CHUNK_ID_SIZE];

    /**
     * if set to true, the scanner will try
     * to correct certain errors with chunk sizes (like too large)
     */
    private boolean autoFixChunkSizes;

    /**
     * data access of the running scan
     */
    private transient DataAccess dataAccess;


    // ///////////////////////////////////////////////////////////////////
    // constructor
    // ///////////////////////////////////////////////////////////////////


    public RIFFScanner() {

    }

    public RIFFScanner(boolean autoFixChunkSizes) {
        this.autoFixChunkSizes = autoFixChunkSizes;
    }


    // ///////////////////////////////////////////////////////////////////
    // attributes
    // ///////////////////////////////////////////////////////////////////


    public final boolean isAutoFixChunkSizes() {
        return autoFixChunkSizes;
    }

    public final void setAutoFixChunkSizes(boolean autoFixChunkSizes) {
        this.autoFixChunkSizes = autoFixChunkSizes;
    }


    // //////////////////////////////////////////////////////////////////
    // scanning
    // //////////////////////////////////////////////////////////////////


    /**
     * Scans a file for a RIFF's like wave chunks
     * 
     * @param pFile the file to scan
     * @return the return result is a class describing the structure
     * @throws IOException
     * @throws RIFFException
     */
    public final RIFFType scan(File pFile)
    throws IOException, RIFFException {
        // The file is opened here and so is always closed here, even when scanning fails.
        DataAccess obj = new DataAccessImplFile(pFile);
        try {
            return scan(obj, obj.getAvailableRange());
        } finally {
            obj.close();
        }
    }

    /**
     * Scans a random access file for a RIFF's like wave chunks
     * 
     * @param rawDataFile the file to scan
     * @return the return result is a class describing the structure
     * @throws IOException
     * @throws RIFFException
     */
    public final RIFFType scan(RandomAccessFile rawDataFile)
    throws IOException, RIFFException {
        // Unlike the File overload, the caller keeps ownership of the RandomAccessFile, so nothing
        // is closed here.
        DataAccess obj = new DataAccessImplFile(rawDataFile);
        return scan(obj, obj.getAvailableRange());
    }

    /**
     * Scans data for RIFF chunks
     * 
     * @param dataAccess the source to scan from
     * @return the return result is a class describing the structure
     * @throws IOException might be thrown when the stream cannot
     * be read as expected.
     * @throws RIFFException might be thrown when the scanned data
     * does not seem to contain a valid RIFF.
     */
    public final RIFFType scan(DataAccess dataAccess)
    throws IOException, RIFFException {
        return scan(ArgumentTool.nonNullArgument(dataAccess), dataAccess.getAvailableRange());
    }

    /**
     * Scans data for RIFF chunks
     * 
     * @param dataAccess the source to scan from
     * @param dataRange the range of the source to scan
     * @return the return result is a class describing the structure
     * @throws IOException might be thrown when the stream cannot
     * be read as expected.
     * @throws RIFFException might be thrown when the scanned data
     * does not seem to contain a valid RIFF.
     */
    public final RIFFType scan(DataAccess dataAccess, DataRange dataRange)
    throws IOException, RIFFException {
        // The scan state lives in fields, so a second scan started while one is running would
        // corrupt it; a non-null dataAccess means a scan is active.
        if (this.dataAccess != null) {
            throw new IllegalStateException("RIFFScanner is not reentrant and may not be used from different Threads!");
        }
        try {
            this.dataAccess = dataAccess;
            boolean debugEnabled = log.isDebugEnabled();
            if (debugEnabled) {
                log.debug("looking for RIFF chunks in range " + dataRange);
            }
            // check if the chunk starts with 'RIFF' and has at least 12 bytes of
            // data
            long start = dataRange.getStartOffset();
            long end = dataRange.getEndOffset();
            // A range needs 12 bytes (header plus type id) to hold a RIFF; anything smaller or
            // past the data yields null, not an error.
            if (end > dataAccess.getAvailableRange().getLength()
                    || end - start < RIFFTypedContainerChunk.MINIMUM_SIZE) {
                if (debugEnabled) {
                    log.debug("not enough room for RIFF at "
                            + StringTool.toHexString(start, 4, true));
                }
                return null;
            }
            // read header
            seekTo(start);
            long size = readChunkSize();
            // Data that is not a RIFF yields null rather than an exception; only a malformed RIFF
            // throws.
            if (!RIFFChunkId.RIFF.matches(headerBuffer)) {
                if (debugEnabled) {
                    log.debug("no RIFF at " + StringTool.toHexString(start, 4, true));
                }
                return null;
            }
			// create and add result chunk
			long dataSpanStart = start + RIFFChunk.CHUNK_HEADER_SIZE;
			// The declared size counts data only, so a RIFF at 0 with size 100 covers data from 8
			// up to 108.
			DataRange chunkRange = DataRange.startWithLength(dataSpanStart, size);
			if (chunkRange.getEndOffset() > end) {
				String s = "root chunk exceeds the data range: data ends at offset "
						+ StringTool.toHexString(end, 4, true)
						+ " but it declares to end at "
						+ StringTool.toHexString(chunkRange.getEndOffset(), 4, true);
				if (autoFixChunkSizes) {
					log.warn(s);
					// root chunk may not exceed the scanned range, lets fix the size
					chunkRange = DataRange.startToEnd(dataSpanStart, end);
				} else {
					throw new RIFFException(s);
				}
			}
			RIFFType result = new RIFFType(start, RIFFChunkId.RIFF, chunkRange);
			try {
				scanType(result);
			} catch (RIFFException e) {
				if (debugEnabled) {
					log.debug("invalid: " + result + ": " + e.getMessage());
				}
				throw e;
			}
			return result;
		} catch (RuntimeException e) {
			throw new RIFFException("corrupt data: " + e, e);
		} finally {
			// Always cleared so the scanner can be reused after both success and failure.
			this.dataAccess = null;
		}
	}


	/**
	 * Creates appropriate chunk object for the id in the header buffer
	 */
	private RIFFChunk createChunk(long offset, DataRange dataRange)
	{
		// Decided from the id bytes of the most recent header read, so this must run right after
		// readChunkSize.
		if (RIFFChunkId.LIST.matches(headerBuffer)) {
			return new RIFFList(offset, RIFFChunkId.LIST, dataRange);
		}
		if (RIFFChunkId.RIFF.matches(headerBuffer)) {
			return new RIFFType(offset, RIFFChunkId.RIFF, dataRange);
		}
		if (RIFFChunkId.CHUNK_FMT.matches(headerBuffer)) {
			return new RIFFWaveFormat(offset, RIFFChunkId.CHUNK_FMT, dataRange);
		}
		// Unknown ids become plain leaf chunks; their content is never read.
		return new RIFFChunk(offset, new RIFFChunkId(headerBuffer),	dataRange);
	}

    /**
     * Utility method for logging any found chunk.
     * 
     * @param pChunk the chunk to log
     */
    final void logFound(RIFFChunk pChunk) {
        if (log.isDebugEnabled()) log.debug("found: " + pChunk);
    }

    /**
     * This method scans the children of a container chunk
     * within the given range. Each child is dispatched to
     * its own scanning method and then added to the parent.
     * 
     * @throws IOException
     */
    private void scanChildren(RIFFContainerChunk parent, DataRange pDataRange)
    throws IOException, RIFFException {
        boolean debugEnabled = log.isDebugEnabled();
        //
        // while still a budget to read children, read children
        //
        long offset = pDataRange.getStartOffset();
        long end = pDataRange.getEndOffset();
        // Each loop step reads one child header and moves to the next one, so every child must
        // advance the offset by at least 8 bytes.
        while (offset < end) {
            seekTo(offset);
            long size = readChunkSize();
			// create any unknown child chunk
			long start = offset;
			long dataSpanStart = start + RIFFChunk.CHUNK_HEADER_SIZE;
			DataRange childRange = DataRange.startWithLength(dataSpanStart, size);
			if (childRange.getEndOffset() > end) {
				if (autoFixChunkSizes) {
					log.warn("child chunk exceeds its parents size: parent ends at offset "
							+ StringTool.toHexString(end, 4, true)
							+ " but it declares to end at "
							+ StringTool.toHexString(childRange.getEndOffset(), 4, true));
					// let the child end at it's parents bounds
					childRange = DataRange.startToEnd(dataSpanStart, end);
					// The size is updated too, so the next offset follows the clipped end instead
					// of the declared one.
					size = childRange.getLength();
				}
			}
			// create and add result chunk
			RIFFChunk child = createChunk(start, childRange);
			try {
				// Visiting may read from the source, so the next iteration seeks back to the next
				// offset.
				child.accept(this);
			} catch (RIFFException e) {
				if (debugEnabled) {
					log.debug("invalid: " + child + ": " + e.getMessage());
				}
				throw e;
			}
			parent.addChild(child);
			// adjust offset for next child
			offset = dataSpanStart + size;
			// chunks are padded to an even offset
			if ((offset & 0x1) == 1) {
				if (debugEnabled) {
					log.debug("skipping 1 byte padding at " + StringTool.toHexString(offset, 4, true));
				}
				offset++;
			}
		}
		// the last chunk might also exceed the span of its parent.
		// If this is true, this is the last
		// chance to possibly invalidate the stream.
		if (offset > end && !autoFixChunkSizes) {
			throw new RIFFException("chunk exceeds its parents size: parent ends at offset " + StringTool.toHexString(end, 4, true) + " but chunks read up to "	+ StringTool.toHexString(offset, 4, true));
		}
	}

    /**
     * This method will be invoked for any RIFF container chunk,
     * that is a chunk that may enclose other riff chunks, but is not
     * of a specific kind such as lists or riffs.
     * 
     * @param pContainerChunk the container chunk to scan
     * @throws IOException
     */
    final void scanContainer(RIFFContainerChunk pContainerChunk)
    throws IOException, RIFFException {
        logFound(pContainerChunk);
        // determine container's data range
        DataRange dataRange = pContainerChunk.getDataRange();
        // scan children in data range
        scanChildren(pContainerChunk, dataRange);
    }

    /**
     * This method will be invoked for any typed container chunk.
     * It reads the type id, sets it on the chunk and then
     * scans the children that follow the type id.
     * 
     * @throws IOException
     */
    final void scanTypedContainer(RIFFTypedContainerChunk pContainerChunk)
    throws IOException, RIFFException {
        // set the list type
        readTypeId();
        // The type id comes straight after the header, so this relies on the read position left by
        // the header read, with no seek.
        pContainerChunk.setType(new RIFFChunkId(typeIdBuffer));
        logFound(pContainerChunk);
        // determine container's data range
        DataRange dataRange = pContainerChunk.getDataRange();
        // Children start after the 4-byte type id, so data at 8 to 108 holds children from 12 to
        // 108.
        DataRange childDataRange =
            DataRange.startToEnd(dataRange.getStartOffset() + RIFFChunkId.CHUNK_ID_SIZE,
                    dataRange.getEndOffset());
        // scan children in data range
        scanChildren(pContainerChunk, childDataRange);
    }

    /**
     * This method will be invoked whenever a LIST chunk
     * is hit. It is just the type specific forwarding to
     * scanTypedContainer(RIFFTypedContainerChunk).
     * 
     * @throws IOException
     */
    final void scanList(RIFFList pList)
    throws IOException, RIFFException {
        scanTypedContainer(pList);
    }

    /**
     * This method will be invoked whenever a RIFF chunk
     * is hit. It is just the type specific forwarding to
     * scanTypedContainer(RIFFTypedContainerChunk).
     * 
     * @throws IOException
     */
    final void scanType(RIFFType pType)
    throws IOException, RIFFException {
        scanTypedContainer(pType);
    }

    /**
     * This method will be invoked whenever a fmt chunk is hit.
     * It reads the wave format header from the current position
     * and stores the values in the given chunk.
     * 
     * @throws IOException
     */
    final void scanWaveFormat(RIFFWaveFormat result)
    throws IOException, RIFFException {
        logFound(result);
        // extract data needing to describe the conversion: conversion type and channel amount
        int compressionCode = readNumber(2);
        result.setCompressionCode(compressionCode);
        result.setChannelCount(readNumber(2));
        // next is sample rate
        result.setSampleRate(readNumber(4));
        // average bytes per second
        result.setAverageBytesPerSecond(readNumber(4));
        // bytes per sample (including all channels)
        result.setBlockAlign(readNumber(2));
        // bits per channel sample (bits used to describe the value of a sample)
        result.setSignificantBitsPerSample(readNumber(2));
        result.setIsExtensibleFormat(false);
        result.setValidBitsPerSample(0);
        result.setChannelMask(0);
        // some optional information
        long availableByteCount = result.getDataRange().getLength();
        // Only a 16-byte base format is always present; larger chunks carry a 2-byte extra-size
        // field.
        if (availableByteCount > 16) {
            // some codecs have additional bytes describing additional
            // header information
            int extraBytes = readNumber(2);
            result.setExtraFormatBytes(extraBytes);
            // some extensible format header
            if (compressionCode == RIFFWaveFormat.COMPRESSION_EXTENSIBLE
            		&& extraBytes == 22
            		&& availableByteCount >= 40) {
                result.setIsExtensibleFormat(true);
                // EXT
                result.setValidBitsPerSample(readNumber(2));
                result.setChannelMask(readNumber(4));
                // The real compression code is taken from the first 2 bytes of the sub-format id
                // and replaces the generic one.
                result.setCompressionCode(readNumber(2));
                // the rest of the sub format guid is not read
            }
        }
    }


    // ///////////////////////////////////////////////////////////////////
    // utility reading methods
    // ///////////////////////////////////////////////////////////////////


    private void readTypeId()
    throws IOException, RIFFException {
        readBytes(typeIdBuffer);
    }

    private long readChunkSize()
    throws IOException, RIFFException {
        readBytes(headerBuffer);
        // Bytes 4 to 7 of the header hold the size in little-endian order: bytes 10 00 00 00 give
        // 16.
        int size = (headerBuffer[7] & 0xff) << 24
                | (headerBuffer[6] & 0xff) << 16
                | (headerBuffer[5] & 0xff) << 8
                | (headerBuffer[4] & 0xff);
        // Sizes of 2^31 and above turn negative as an int and are rejected, since sizes are
        // handled as signed.
        if (size < 0) {
            throw new RIFFException("unsupported chunk size: "
                    + (size & 0xffffffffL) + " bytes");
        }
        return size;
    }

    private int readNumber(int pSize)
    throws IOException, RIFFException {
        // all numbers are stored little endian
        if (dataAccess != null) {
            try {
                switch(pSize) {
                    // Bytes are little-endian: 34 12 gives 0x1234. A 4-byte value with its top bit
                    // set comes out negative.
                    case 2: return
                        dataAccess.readUnsignedByte()
                        | (dataAccess.readUnsignedByte() << 8);
                    case 4: return
                        dataAccess.readUnsignedByte()
                        | (dataAccess.readUnsignedByte() << 8)
                        | (dataAccess.readUnsignedByte() << 16)
                        | (dataAccess.readUnsignedByte() << 24);
                }
                throw new IllegalStateException("unsupported case: " + pSize);
            } catch (EOFException e) {
                throw new RIFFException("not enough data available"
                        + " to read " + pSize + " bytes",
                        e);
            }
        } else {
            throw new IllegalStateException("not scanning");
        }
    }

    private void readBytes(byte[] pBuffer)
    throws IOException, RIFFException {
        if (dataAccess != null) {
            try {
                // Running out of data before the buffer is full is reported as malformed RIFF
                // data, not as an IO error.
                dataAccess.readFully(pBuffer);
            } catch (EOFException e) {
                throw new RIFFException("not enough data available"
                        + " to read " + pBuffer.length + " bytes",
                        e);
            }
        } else {
            throw new IllegalStateException("not scanning");
        }
    }

    private void seekTo(long pPosition)
    throws IOException, RIFFException {
        if (dataAccess != null) {
            try {
                // A seek past the end shows up as EOFException and is reported as malformed data.
                dataAccess.seek(pPosition);
            } catch (EOFException e) {
                throw new RIFFException("not enough data available"
                        + " to seek to " + pPosition, e);
            }
        } else {
            throw new IllegalStateException("not scanning");
        }
    }


}
