package net.brirodor.net.pcap;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.StringTool;

/**
 * Used to access PCAP file streams.
 */
public final class PCAPInputStream {
    //
    // Private Constants
    //
    private static final int MAX_CHUNK_SIZE = 64 * 1024 - 1; // in octets
    //
    // Private Members
    //
    private final byte[] skipBuffer = new byte[MAX_CHUNK_SIZE];
    /**
     * Set to null once closed, so a null value is what marks this stream as closed for every read
     * and for isClosed().
     */
    private InputStream input;
    private final PCAPFileHeader globalHeader = new PCAPFileHeaderImpl();
    /**
     * True when the magic number shows the file was written in the opposite byte order, so every
     * later field is decoded little-endian.
     */
    private boolean swapped;
    /**
     * Counts packets fully consumed; it is only incremented after a packet's header and contents
     * have both been read.
     */
    private long packetIndex;

    /**
     * Creates a PCAP input stream.
     * 
     * @param pNameOfInputFile       name of PCAP file containing the data to process
     * 
     * @throws IllegalArgumentException if <code>pNameOfInputFile</code> denotes an empty string
     * @throws IOException if pcap file cannot be opened or read or if actual contents are invalid
     */
    public PCAPInputStream(final String pNameOfInputFile) throws IOException {
    	// The FileInputStream is opened here and owned by this object, so it is closed again if
    	// the header turns out to be unreadable or unsupported.
    	this(new FileInputStream(ArgumentTool.nonEmptyString(pNameOfInputFile)),
    		true,			// stream needs to be closed on error
    		false);			// a PCAP format compatibility check needs to be done
    }

    
    /**
     * Creates a PCAP input stream.
     * 
     * @param pInputFile             PCAP file containing the data to process
     * 
     * @throws NullPointerException if <code>pInputFile</code> is <code>null</code>
     */
    public PCAPInputStream(final File pInputFile) throws IOException {
        this(new FileInputStream(ArgumentTool.nonNullArgument(pInputFile)),
    		 true,			// stream needs to be closed on error
    		 false);		// a PCAP format compatibility check needs to be done
    }
    
    /**
     * Creates a PCAP input stream.
     * 
     * @param pInput the stream from which to read PCAP data
     * 
     * @throws NullPointerException if <code>pInput</code> is <code>null</code>
     * @throws PCAPException if unsupported PCAP format detected
     * @throws IOException if stream cannot be opened or read or if actual contents are invalid
     */
    public PCAPInputStream(final InputStream pInput) throws IOException {
        // A caller-supplied stream is never closed on error, because the caller keeps ownership of
        // it.
        this(pInput,
        	 false,			// stream will not be closed too (it is owned by caller)
        	 false);		// a PCAP format compatibility check needs to be done
    }
    
    
    /**
     * Creates a PCAP input stream.
     * 
     * @param pInput the stream from which to read PCAP data
     * @param pbCloseOnError    if <code>true</code> the input will be closed on any errors after
     *                          which he input will be <code>null</code>, i.e. the input belongs to
     *                          this class; if <code>false</code> the input does not belong to this
     *                          class and will not be touched in case of error.
     * @param pbSkipCompatibilityCheck if <code>true</code> the check whether the read global header
     *                                 is supported (see {@link PCAPFileHeader#isSupported()}) is
     *                                 skipped
     * 
     * @throws NullPointerException if <code>pInput</code> is <code>null</code>
     * @throws PCAPException if unsupported PCAP format detected
     * @throws IOException if stream cannot be opened or read or if actual contents are invalid
     */
    private PCAPInputStream(final InputStream pInput,
                            final boolean     pbCloseOnError,
                            final boolean     pbSkipCompatibilityCheck) throws IOException {
        // The buffering wrapper allows small reads of 2 or 4 octets without a call to the
        // underlying source for each field.
        this.input = new BufferedInputStream(ArgumentTool.nonNullArgument(pInput));
        // Stays true until the header has been read and accepted, so any exception, including
        // PCAPException, takes the close path in the finally block.
        boolean bErroneous = true;
        try {
        	//
            // Step 1: gather current fileheader
            //
            readMagicAndGlobalHeader();
            //
            // Step 2: check for support of the initialized fileheader
            //
            if (pbSkipCompatibilityCheck || this.globalHeader.isSupported()) {
            	//
                // All is sane and good
                //
            	bErroneous = false;
            } else {
            	//
                // Bad luck: not of the currently supported format
                //
            	throw new PCAPException("this PCAP stream format is not supported: "
            			.concat(this.globalHeader.toString()));
            }
        } finally {
            // When the input belongs to the caller, it is left open even on failure, and this
            // object keeps a reference to it.
            if (bErroneous && pbCloseOnError) {
                try {
                    this.input.close();
                } finally {
                    // Cleared even if close() throws, so this object never reports itself as open
                    // over a half-closed stream.
                    this.input = null;
                }
            }
        }
    }

	/**
	 * Reads the 24-octet global header: a 4-octet magic, two UINT16 versions, one SINT32 and three
	 * UINT32 fields.
	 */
	private void readMagicAndGlobalHeader() throws IOException {
		// Read magic number and check whether we're in sync & big-endian order, sync & little-endian
		// order or not in sync
		//
		final byte[] rawData = new byte[PCAPFileHeaderInfo.MAGIC_NUMBER_LENGTH];
		if (read(rawData) != PCAPFileHeaderInfo.MAGIC_NUMBER_LENGTH) {
			throw new EOFException("not enough contents in stream for magic number");
		}
		// The magic is always decoded big-endian, because its byte order is what decides whether
		// the rest of the file is swapped.
		final long magicNumber = decodeUInt32(rawData, false);
		// check for big-endian or little-endian 'sync' magic ...
		if ((magicNumber != PCAPFileHeaderInfo.MAGIC_NUMBER) &&
				(magicNumber != PCAPFileHeaderInfo.MAGIC_NUMBER_SWAPPED)) {
			throw new PCAPException("invalid magic number: not a PCAP data input stream: "
					.concat("expected either ")
					.concat(StringTool.toHexString(PCAPFileHeaderInfo.MAGIC_NUMBER))
					.concat(" or ")
					.concat(StringTool.toHexString(PCAPFileHeaderInfo.MAGIC_NUMBER_SWAPPED))
					.concat(" but got ")
					.concat(StringTool.toHexString(magicNumber))
					.concat(" instead"));
		}
		//
		// from this point onwards "read..." methods will read with swapping or not depending on the
		// value of 'this.swapped' ...
		//
		this.globalHeader.setMagicNumber(magicNumber);
		// This must be set before any readUInt16/readUInt32 call below, since those decode
		// according to this flag.
		this.swapped = this.globalHeader.isSwapped();
		//
		// now read rest of global-header
		//
		this.globalHeader.setVersionMajor(readUInt16());
		this.globalHeader.setVersionMinor(readUInt16());
		this.globalHeader.setGMTTimeZoneCorrection(readSInt32());
		this.globalHeader.setTimeStampAccuracy(readUInt32());
		this.globalHeader.setMaxPacketOctetCount(readUInt32());
		this.globalHeader.setDataLinkLayerType(readUInt32());
	}

    /**
     * Checks whether the given file is a readable PCAP file of a supported format.
     * 
     * @param pPCAPFile the file to check
     * 
     * @return whether the given file is a readable PCAP file of a supported format
     */
    public static boolean isSupportedPCAPFile(final File pPCAPFile) {
        // Any IOException, including an unsupported or damaged header, is reported as false rather
        // than thrown.
        try {
            return (pPCAPFile != null) &&
                   pPCAPFile.isFile() &&
                   pPCAPFile.canRead() &&
                   readGlobalHeader(pPCAPFile, false).isSupported();
        } catch (IOException ex) {
            // The readGlobalHeader call with false throws PCAPException for an unsupported header,
            // so that case also lands here.
            return false;
        }
    }
    
    
    /**
     * Reads specified file and returns the found PCAP file header information if and only if
     * interpretation of the file content concludes that the PCAP data found is supported.
     * 
     * @param pNameOfPCAPFile   the name of the PCAP file from which to read and parse the global
     *                          header
     * 
     * @return PCAP file header information found, <i>is guaranteed to be supported</i>
     * 
     * @see #readGlobalHeader(String, boolean)
     */
    public static PCAPFileHeaderInfo readGlobalHeader(final String pNameOfPCAPFile)
                                                      throws IOException {
        return readGlobalHeader(pNameOfPCAPFile, false);
    }
    
    
    /**
     * Reads specified file and returns the found PCAP file header information if and only if
     * interpretation of the file content concludes that the PCAP data found is supported.
     * 
     * @param pNameOfPCAPFile   the name of the PCAP file from which to read and parse the global
     *                          header
     * @param pbAllowUnsupported whether the method call is allowed to result is a
     *                          {@link PCAPFileHeaderInfo} <i>that is not guaranteed to be
     *                          supported</i>; if <code>true</code> is passed as parameter, it is
     *                          the application's responsibility to make sure
     *                          {@link PCAPFileHeaderInfo#isSupported()} is checked in case support
     *                          is really needed
     * 
     * @return PCAP file header information found, <i>depending on parameter setting</i>
     *         {@link PCAPFileHeaderInfo#isSupported()} shall return <code>true</code>
     * 
     * @see #readGlobalHeader(String)
     */
    public static PCAPFileHeaderInfo readGlobalHeader(final String  pNameOfPCAPFile,
                                                      final boolean pbAllowUnsupported)
                                                      throws IOException {
        return readGlobalHeader(new File(ArgumentTool.nonEmptyString(pNameOfPCAPFile)),
        						pbAllowUnsupported);
    }
    
    
    /**
     * Reads specified file and returns the found PCAP file header information if and only if
     * interpretation of the file content concludes that the PCAP data found is supported.
     * 
     * @param pPCAPFile   the PCAP file from which to read and parse the global header
     * 
     * @return PCAP file header information found, <i>is guaranteed to be supported</i>
     * 
     * @see #readGlobalHeader(File, boolean)
     */
    public static PCAPFileHeaderInfo readGlobalHeader(final File pPCAPFile) throws IOException {
        return readGlobalHeader(pPCAPFile, false);
    }
    
    
    /**
     * Reads specified file and returns the found PCAP file header information if and only if
     * interpretation of the file content concludes that the PCAP data found is supported.
     * 
     * @param pPCAPFile   the PCAP file from which to read and parse the global header
     * @param pbAllowUnsupported whether the method call is allowed to result is a
     *                          {@link PCAPFileHeaderInfo} <i>that is not guaranteed to be
     *                          supported</i>; if <code>true</code> is passed as parameter, it is
     *                          the application's responsibility to make sure
     *                          {@link PCAPFileHeaderInfo#isSupported()} is checked in case support
     *                          is really needed
     * 
     * @return PCAP file header information found, <i>depending on parameter setting</i>
     *         {@link PCAPFileHeaderInfo#isSupported()} shall return <code>true</code>
     * 
     * @see #readGlobalHeader(File)
     */
    public static PCAPFileHeaderInfo readGlobalHeader(final File    pPCAPFile,
                                                      final boolean pbAllowUnsupported)
                                                      throws IOException {
    	// The stream is opened only to parse the header; it is closed right away and only the
    	// parsed header is kept.
    	PCAPInputStream pcapStream =
            new PCAPInputStream(new FileInputStream(ArgumentTool.nonNullArgument(pPCAPFile)),
                				 true,					// stream needs to be closed on error
                				 pbAllowUnsupported);	// skipping of compatibility check on request
        // On success the stream is closed explicitly here, because the close-on-error path in the
        // constructor only runs on failure.
        pcapStream.close();
        // The header object remains usable after close because it was fully filled in during
        // construction.
        return pcapStream.getGlobalHeader();
    }
    
    
    /**
     * Gets global header information.
     * 
     * @return global header information
     */
    public final PCAPFileHeaderInfo getGlobalHeader() {
        return this.globalHeader;
    }
    
    
    /**
     * Gets current packet index.
     * <p>
     * The index is zero based and counts the number of <i>processed</i> packets of this stream, i.e.
     * the packet that can be read next has this index. By implication the next index will be equal
     * to last index plus one.
     * </p>
     * 
     * @return current or next index of next packet to process
     */
    public final long getCurrentPacketIndex() {
        return this.packetIndex;
    }
    
	
	/**
     * Checks whether some more packets are waiting in this PCAP data input stream.
	 * <p>
     * <b>WARNING:</b> the <i>returned value is only correct</i> as long as only <i>one thread will
     * be reading the stream</i> while another thread is interested of this value!
	 * </p>
     * <p>
     * The result only tells whether the stream is still open and some octets are available; it
     * does not guarantee that a complete packet can be read, so code calling
     * {@link #readNextPacket()} still needs to handle {@link EOFException}.
     * </p>
     * 
     * @return whether more packet(s) available; see additional comments for method above
	 * 
	 * @throws IOException if the availability of data cannot be determined
	 */
	public final boolean hasMorePackets() throws IOException {
		// available() only reports octets that can be read without blocking, so true does not
		// promise that a whole packet follows.
		return (this.input != null) &&				// stream is still open
			   (this.input.available() > 0);		// some bytes available
	}
	
	
	/**
	 * Reads next <i>PCAP packet header</i> from this PCAP data input stream including:
	 * <ul>
	 * <li>current packet header itself
	 * <li>direct reference to case independent <i>PCAP file header</i>
	 * </ul>
	 * <p>
	 * This is an <i>internal</i> method only for use by this class.
	 * </p>
	 * 
	 * @return the next <i>PCAP packet header</i> read from this PCAP data input stream
	 * 
	 * @throws IOException if this stream is already closed (see {@link #close()}) 
	 */
	private PCAPPacketHeader readPacketHeader() throws IOException {
		//
		// Prepare packet header
		//
		final PCAPPacketHeader currentPacketHeader = new PCAPPacketHeaderImpl(this.globalHeader);
		// The four fields are the seconds, microseconds, included length and original length, at
		// offsets 0, 4, 8 and 12.
		byte[] rawData = new byte[PCAPPacketHeaderInfo.FULL_HEADER_LENGTH];		// UINT32 has 4 bytes, 4 such fields will be read
		if (read(rawData) != rawData.length) {
			throw new EOFException("not enough contents in stream to read packet header");
		}
		currentPacketHeader.setTimeStampSeconds(decodeUInt32At(rawData, 0, this.swapped));
		currentPacketHeader.setTimeStampMicroSeconds(decodeUInt32At(rawData, 4, this.swapped));
		currentPacketHeader.setIncludedOctetCount(decodeUInt32At(rawData, 8, this.swapped));
		currentPacketHeader.setOriginalOctetCount(decodeUInt32At(rawData, 12, this.swapped));
		if (currentPacketHeader.isValid()) {
			return currentPacketHeader;
			
		} else if (currentPacketHeader.getIncludedOctetCount() > this.globalHeader.getMaxPacketOctetCount()) {
			throw new PCAPException("invalid packet header in stream: packet says it contains "
					.concat(String.valueOf(currentPacketHeader.getIncludedOctetCount()))
					.concat(" octets, while the global header only allows ")
					.concat(String.valueOf(this.globalHeader.getMaxPacketOctetCount()))
					.concat(" octets at maximum per packet"));
			
		} else {
			throw new PCAPException("invalid packet header in stream: "
					.concat(currentPacketHeader.toString()));
		}
	}
    
	
	/**
	 * Reads next <i>PCAP packet header</i> from this PCAP data input stream and skips its content.
	 *  
	 * @return the next <i>PCAP packet header</i> read from this PCAP data input stream
	 * 
	 * @throws IOException if this stream is already closed (see {@link #close()}) 
	 * 
	 * @see #readPacketHeader()
	 */
	public final PCAPPacketHeader readNextPacketHeaderAndSkipPacketContents() throws IOException {
		//
		// Step 1: read packet header
		//
		final PCAPPacketHeader currentPacketHeader = readPacketHeader();
		//
		// Step 2: skip the packet content
		//
		final long contentsSize = currentPacketHeader.getIncludedOctetCount();
		// Uses long because the included count is a UINT32 and can exceed Integer.MAX_VALUE.
		long skippedOctetCount = 0;
		while (skippedOctetCount < contentsSize) {
			final long missingOctetCount = (contentsSize - skippedOctetCount);
			final int readOctetCount;
			// Short reads are allowed here; the loop continues until the full included count has
			// been consumed.
			if (missingOctetCount < MAX_CHUNK_SIZE) {
				// Chunks smaller than the skip buffer read only what is still missing, so no
				// octets of the next packet are consumed. For example, 70000 missing octets give
				// one read of up to 65535 and then one of the remaining 4465 or more.
				readOctetCount = read(this.skipBuffer, 0, (int) missingOctetCount);
			} else {
				readOctetCount = read(this.skipBuffer);
			}
			// A read of 0 does not end the loop; only -1 signals end of stream.
			if (readOctetCount < 0) {
				throw new EOFException("premature end of file");
			}
			skippedOctetCount += readOctetCount;
		}
		//
		// Step 3: increment index counter
		//
		this.packetIndex++;
		//
		// Step 4: done
		//
		return currentPacketHeader;
	}
    
	
	/**
	 * Reads the packet at the current position OR throws {@link IOException} subclass
	 * {@link EOFException}.
	 *  
     * @return next packet read from this PCAP data input stream
     * 
     * @throws IOException if this stream is already closed OR if no packet
     *                     can be read anymore (i.e. EOF) OR if the packet at
     *                     the current position is or cannot be converted 
     *                     properly; if this exception is thrown, most 
     *                     certainly the PCAP data input stream is currupted 
     *                     and cannot be read further
	 */
	public final PCAPPacketData readNextPacket() throws IOException {
		//
		// Step 1: read packet header
		//
		final PCAPPacketHeader currentPacketHeader = readPacketHeader();
		//
		// Step 2: create new byte-array and read the packet into it
		//
		final long contentsSize = currentPacketHeader.getIncludedOctetCount();
		// Caps the array allocation at 1 MiB, so a corrupt length cannot cause a huge allocation.
		// This also keeps the int cast below safe.
		if (contentsSize > (1024 * 1024)) {
			throw new PCAPException("packet size too large: only support 1 MB at max, but packet is of size "
					.concat(String.valueOf(contentsSize))
					.concat(" octets"));
			
		}
		final int contentsSizeInt32 = (int) contentsSize;
		final byte[] packetContent = new byte[contentsSizeInt32];
		int numberOfOctetsActuallyProcessed = 0;
		// read() may return fewer octets than requested, so the loop repeats until the whole
		// packet has been filled.
		while (numberOfOctetsActuallyProcessed < contentsSizeInt32) {
			final int readOctetCount =
				read(packetContent,
					 numberOfOctetsActuallyProcessed,
					 contentsSizeInt32 - numberOfOctetsActuallyProcessed);
			if (readOctetCount < 0) {
				throw new EOFException("premature end of file");
			}
			numberOfOctetsActuallyProcessed += readOctetCount;
		}
		//
		// Step 3: convert byte-array to PacketData
		//
		final PCAPPacketData newPacket = new PCAPPacketDataImpl(currentPacketHeader,
																this.packetIndex,
																packetContent);
		//
		// Step 4: increment index counter
		//
		this.packetIndex++;
		//
		// Step 5: done
		//
		return newPacket;
	}
	
	
    /**
     * Checks whether this PCAP data input stream has been closed using {@link #close()}.
     * <p>
     * By implication if method returns <code>false</code> some data still might be available
     * through this stream but again it might be corrupted data! Before using any data this method
     * shall be called again and shall return the value <code>false</code>!
     * </p>
     * 
     * @return whether this PCAP data input stream is closed
     * 
     * @see #close()
     */
    public final boolean isClosed() {
        // close() always clears the field, even if closing failed, so a failed close still reads
        // as closed.
        return this.input == null;
    }
	
	
	/**
	 * Closes this PCAP data input stream.
	 * <p>
	 * After call to this method returned successfully {@link #isClosed()} will return the value
	 * <code>true</code>.
	 * </p>
	 * <p>
	 * If currently no PCAP data input stream is available anymore, i.e. {@link #close()} was
	 * called <i>successfully</i> before, the call to this method will NOT have any effect.
	 * </p>
	 * 
	 * @throws IOException if this PCAP data input stream cannot be closed properly
	 * 
	 * @see #isClosed()
	 */
	public final void close() throws IOException {
		if (this.input != null) {
			try {
				this.input.close();
			} finally {
				// A second close() is therefore a no-op, even after the first attempt threw.
				this.input = null;	// Will also happen in case of an IOException!
			}
		}
	}
	
	
    /**
     * Reads UINT32 from {@link #input} at <i>current position</i>.
     * <p>
     * On the other hand this method does NOT accept reading at an arbitrary position.
     * </p>
     * 
     * @return read data block
     * 
     * @throws IOException if not enough bytes are left in this {@link PCAPInputStream}
     */
    private long readUInt32() throws IOException {
    	final byte[] rawData = new byte[4];
		if (read(rawData) != 4) {
			throw new EOFException("not enough contents in stream to read an UINT32");
		}
		return decodeUInt32(rawData, this.swapped);
    }
    
    
    /**
     * Reads SINT32 from {@link #input} at <i>current position</i>.
     * <p>
     * On the other hand this method does NOT accept reading at an arbitrary position.
     * </p>
     * 
     * @return read data block
     * 
     * @throws IOException if not enough bytes are left in this {@link PCAPInputStream}
     */
    private int readSInt32() throws IOException {
    	final byte[] rawData = new byte[4];
		if (read(rawData) != 4) {
			throw new EOFException("not enough contents in stream to read an SINT32");
		}
		return decodeSInt32(rawData, this.swapped);
    }
    
    
    /**
     * Reads UINT16 from {@link #input} at <i>current position</i>.
     * <p>
     * On the other hand this method does NOT accept reading at an arbitrary position.
     * </p>
     * 
     * @return read data block
     * 
     * @throws IOException if not enough bytes are left in this {@link PCAPInputStream}
     */
    private int readUInt16() throws IOException {
    	final byte[] rawData = new byte[2];
		if (read(rawData) != 2) {
			throw new EOFException("not enough contents in stream to read an UINT16");
		}
		return decodeUInt16(rawData, this.swapped);
    }
    
    
    /**
     * Takes data array and interprets first 4 bytes as unsigned integer in specified endianness.
     * 
     * @param pData         raw data (at least 4 bytes)
     * @param pbSwapEndiann <code>true</code> for little-endian order, <code>false</code> for
     *                      big-endian order
     * 
     * @return decoded UINT32
     * 
     * @see #decodeUInt32At(byte[], int, boolean)
     */
    private static long decodeUInt32(final byte[] pData,
                                          final boolean pbSwapEndiann) {
        return decodeUInt32At(pData, 0, pbSwapEndiann);
    }

    
    /**
     * Takes data array and interprets the specified range (<i>offset</i> plus next 4 bytes) as
     * unsigned integer in specified endianness.
     * 
     * @param pData         raw data
     * @param pnOffset      position in raw data where the UINT32 to convert starts
     * @param pbSwapEndiann <code>true</code> for little-endian order, <code>false</code> for
     *                      big-endian order
     * 
     * @return decoded UINT32
     * 
     * @see #decodeUInt32(byte[], boolean)
     */
    private static long decodeUInt32At(final byte[] pData,
                                       final int pnOffset,
                                       final boolean pbSwapEndiann) {
        // Masking with 0xff removes the sign extension of Java's signed byte before the values are
        // shifted.
        final int byte1 = (0xff & pData[pnOffset + 0]);
        final int byte2 = (0xff & pData[pnOffset + 1]);
        final int byte3 = (0xff & pData[pnOffset + 2]);
        final int byte4 = (0xff & pData[pnOffset + 3]);
        long UINT32     = 0;
        if (pbSwapEndiann) {
            //
            // Consume the four bytes starting at offset as if in 'little-endian' order
            //
            UINT32 = 0xffffffffL & (byte4 << 24 | byte3 << 16 | byte2 << 8 | byte1);
        } else {
            //
            // Consume the four bytes starting at offset as if in 'big-endian' order
            //
            UINT32 = 0xffffffffL & (byte1 << 24 | byte2 << 16 | byte3 << 8 | byte4);
        }
        return UINT32;
    }
    
    
    /**
     * Takes data array and interprets first 4 bytes as signed integer in specified endianness.
     * 
     * @param pData         raw data (at least 4 bytes)
     * @param pbSwapEndiann <code>true</code> for little-endian order, <code>false</code> for
     *                      big-endian order
     * 
     * @return decoded SINT32
     */
    private static int decodeSInt32(final byte[] pData,
                                          final boolean pbSwapEndiann) {
        final int byte1 = (0xff & pData[0]);
        final int byte2 = (0xff & pData[1]);
        final int byte3 = (0xff & pData[2]);
        final int byte4 = (0xff & pData[3]);
        int SINT32    = 0;
        if (pbSwapEndiann) {
            //
            // Consume the four bytes starting at offset as if in 'little-endian' order
            //
            SINT32 = byte4 << 24 | byte3 << 16 | byte2 << 8 | byte1;
        } else {
            //
            // Consume the four bytes starting at offset as if in 'big-endian' order
            //
            SINT32 = byte1 << 24 | byte2 << 16 | byte3 << 8 | byte4;
        }
        return SINT32;
    }
    
    
    /**
     * Takes data array and interprets first 2 bytes as unsigned short in specified endianness.
     * 
     * @param pData         raw data (at least 2 bytes)
     * @param pbSwapEndiann <code>true</code> for little-endian order, <code>false</code> for
     *                      big-endian order
     * 
     * @return decoded UINT16
     */
    private static int decodeUInt16(final byte[] pData,
                                          final boolean pbSwapEndiann) {
        final int byte1 = (0xff & pData[0]);
        final int byte2 = (0xff & pData[1]);
        int UINT16      = 0;
        if (pbSwapEndiann) {
            //
            // Consume the two bytes starting at offset as if in 'little-endian' order
            //
            UINT16 = (byte2 << 8 | byte1) & 0xffff;
        } else {
            //
            // Consume the two bytes starting at offset as if in 'big-endian' order
            //
            UINT16 = (byte1 << 8 | byte2) & 0xffff;
        }
        return UINT16;
    }
    
    
    /**
     * Reads until pTarget is full or the stream ends, so a short count means end of stream; -1
     * when the stream ended before the first octet.
     */
    private int read(final byte[] pTarget) throws IOException {
    	int octetCount = 0;
    	while (octetCount < pTarget.length) {
    		final int readOctetCount = read(pTarget, octetCount, pTarget.length - octetCount);
    		if (readOctetCount < 0) {
    			return (octetCount > 0) ? octetCount : -1;
    		}
    		octetCount += readOctetCount;
    	}
    	return octetCount;
    }
    
    
    /**
     * Returns whatever the stream returns, which can be fewer octets than pnLength, or -1 at end
     * of stream. Callers check the count themselves.
     */
    private int read(final byte[] pTarget, final int pnOffset, final int pnLength) throws IOException {
        if (this.input != null) {
            try {
                return this.input.read(pTarget, pnOffset, pnLength);
                
            } catch (IndexOutOfBoundsException ex) {
                //
                // An out-of-range read request is reported as premature end of stream
                //
                throw new EOFException("premature end of file");
            }
        } else {
            // Reading after close() fails with PCAPException, an IOException, rather than a
            // NullPointerException.
            throw new PCAPException("input has already been closed");
        }
    }
}
