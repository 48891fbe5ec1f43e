package net.brirodor.net.pcap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Logger;

/**
 * Used to write PCAP data output streams.
 */
public final class PCAPOutputStream {
    //
    // Private Class Constants
    //
    private static final Logger logger = Logger.getLogger(PCAPOutputStream.class);
    //
    // Private Members
    //
    private OutputStream output;
    /**
     * Only headers that pass validateGlobalHeader, and so report isSupported(), are stored here.
     */
    private final PCAPFileHeaderInfo globalHeader;
    /**
     * Taken from the header's magic number; every field except the magic is written in this byte
     * order.
     */
    private final boolean            swapped;
    private long                     writtenPacketCount;

    /**
     * Creates a new PCAP output stream (as ...).
     * 
     * @param pTemplateHeader  template of PCAP file header to use for output stream
     * @param pNameOfOutputFile name of file to write to (will be overwritten if necessary)
     * 
     * @see #PCAPOutputStream(PCAPFileHeaderInfo, File)
     * @see #PCAPOutputStream(File)
     */
    public PCAPOutputStream(final PCAPFileHeaderInfo pTemplateHeader,
                            final String             pNameOfOutputFile)
                            throws IOException {
        this(pTemplateHeader,
             new File(ArgumentTool.nonEmptyString(pNameOfOutputFile, "pNameOfOutputFile")));
    }


    /**
     * Creates a new PCAP output stream (as ...).
     * 
     * @param pTemplateHeader  template of PCAP file header to use for output stream
     * @param pOutputFile       file to write to (will be overwritten if necessary)
     * 
     * @see #PCAPOutputStream(PCAPFileHeaderInfo, String)
     * @see #PCAPOutputStream(File)
     */
    public PCAPOutputStream(final PCAPFileHeaderInfo pTemplateHeader, final File pOutputFile)
        	                throws IOException {
        // The header is validated before the file is opened, so an unsupported header never
        // truncates an existing file.
        this (validateGlobalHeader(pTemplateHeader),
              new FileOutputStream(ArgumentTool.nonNullArgument(pOutputFile, "pOutputFile"), false),
              true,         // header should be 'written'
              true);        // stream needs to be closed on error
    }
    
    
    /**
     * Creates a new PCAP output stream (for ...).
     * 
     * @param pExistingOutputFile name of a PCAP file the new output shall be added to, i.e. the
     *                            global header will not be modified 
     * 
     * @see #PCAPOutputStream(File)
     */
    public PCAPOutputStream(final String pExistingOutputFile) throws IOException {
        this(new File(ArgumentTool.nonEmptyString(pExistingOutputFile)));
    }
	
	
	/**
	 * Creates a new PCAP output stream (for ...).
	 * 
	 * @param pExistingOutputFile a PCAP file the new output shall be added to, i.e. the global
	 *                            header will not be modified 
	 */
	public PCAPOutputStream(final File pExistingOutputFile) throws IOException {
		// The existing header is read and validated first; only then is the file opened in append
		// mode, so packets follow its existing header and byte order.
		this(validateGlobalHeader(PCAPInputStream.readGlobalHeader(pExistingOutputFile)),
			 new FileOutputStream(pExistingOutputFile, true),
			 false,			// header should NOT be 'written' as it already exists
		 	 true);			// stream needs to be closed on error
	}
	
	
	/**
	 * Creates a new PCAP output stream as ...
	 * 
	 * @param pTemplateHeader template of PCAP file header to use for output stream
	 * @param pOutput         the stream to which PCAP data entries are written
	 * 
	 * @see #PCAPOutputStream(PCAPFileHeaderInfo, OutputStream, boolean)
     * @see #PCAPOutputStream(File)
	 */
	public PCAPOutputStream(final PCAPFileHeaderInfo pTemplateHeader, final OutputStream pOutput)
	                        throws IOException {
		this(validateGlobalHeader(pTemplateHeader),
			 pOutput,
			 true,			// header should be 'written'
	 		 false);		// stream does NOT need to be closed on error (it does not belong to this class)
	}
	
	
	/**
	 * Creates a new PCAP output stream for ...
	 * 
	 * @param pTemplateHeader template of PCAP file header to use for output stream
	 * @param pOutput         the stream to which PCAP data entries are written
	 * @param pbAddHeader     if <code>true</code> the global header given by
	 *                        <code>pTemplateHeader</code> is written to the output first; if
	 *                        <code>false</code> the output is not touched, e.g. when appending to
	 *                        existing PCAP data
	 * 
	 * @see #PCAPOutputStream(PCAPFileHeaderInfo, OutputStream)
	 */
	public PCAPOutputStream(final PCAPFileHeaderInfo pTemplateHeader,
			                final OutputStream       pOutput,
	                        final boolean            pbAddHeader)
	                        throws IOException {
		this(validateGlobalHeader(pTemplateHeader),
		     pOutput,
		     pbAddHeader,		// header should be 'written' if appropriate
             false);			// stream does NOT need to be closed on error (it does not belong to this class)
	}
	
	
	/**
	 * Creates a new PCAP output stream.
	 * 
	 * @param pTemplateHeader   the already validated global PCAP file header to use for the output
	 * @param pOutput           the PCAP data output stream to receive processed data
	 * @param pbAddHeader       if <code>true</code> the global header given by
	 *                          <code>pTemplateHeader</code> is written to the output first; if
	 *                          <code>false</code> the output is not touched
     * @param pbCloseOnError    if <code>true</code> the output will be closed on any errors after
     *                          which the output will be <code>null</code>, i.e. the output belongs to
     *                          this class; if <code>false</code> the output does not belong to this
     *                          class and will not be touched in case of error.
     * 
     * @throws IOException if the global header cannot be written
	 */
	private PCAPOutputStream(final PCAPFileHeaderInfo pTemplateHeader,
			                 final OutputStream       pOutput,
	                         final boolean            pbAddHeader,
	                         final boolean            pbCloseOnError)
	                         throws IOException {
	    //
	    // Initialize and validate the parameters
	    //
        this.output = ArgumentTool.nonNullArgument(pOutput, "pOutput");
        // The header object is held by reference, not copied, so later changes to it by its owner
        // also affect the output.
        this.globalHeader  = pTemplateHeader;
        this.swapped       = this.globalHeader.isSwapped();
        //
        // Initialize contents of output file if requested
        //
        if (pbAddHeader) {
        	// Stays true until the header has been written, so a failed write closes an owned
        	// output.
        	boolean bErroneous = true;
        	try {
	            writeHeader();
	            bErroneous = false;
        	} finally {
        		// A caller-owned output is left open after a failed header write.
        		if (bErroneous && pbCloseOnError) {
        			try {
        				this.output.close();
        			} finally {
        				this.output = null;
        			}
        		}
        	}
        }
	}


    private static PCAPFileHeaderInfo validateGlobalHeader(final PCAPFileHeaderInfo pGlobalHeader) {
        ArgumentTool.nonNullArgument(pGlobalHeader, "pGlobalHeader");
        if (!pGlobalHeader.isSupported()) {
            // An invalid header and a valid but unsupported header produce different messages, so
            // the caller can tell the two cases apart.
            final String X_MSG = pGlobalHeader.toString();
            if (pGlobalHeader.isValid()) {
                throw new IllegalArgumentException("global header is unsupported: ".concat(X_MSG));
            } else {
                throw new IllegalArgumentException("global header is invalid: ".concat(X_MSG));
            }
        }
        return pGlobalHeader;
	}
	
	
	/**
	 * Access to global header of ouput.
	 * 
	 * @return global header
	 */
    public final PCAPFileHeaderInfo getGlobalHeader() {
		return this.globalHeader;
	}


    /**
     * Gets number of packets written successfully to this output stream.
     * 
     * @return number of packets written successfully
     */
    public final long getWrittenPacketCount() {
        return this.writtenPacketCount;
    }
    
    
	/**
	 * Checks whether the given PCAP packet data can be currently written successfully to the current
	 * output.
	 * <p>
	 * A packet that is too large for the global header of the output can still be written after
	 * {@link #truncatePacket(PCAPPacketData)} (see also method
	 * {@link #writePacketAndTruncateItIfNecessary(PCAPPacketData)}).
	 * </p>
	 * 
	 * @param pPacket the PCAP packet which needs to be written to the current output
	 * 
	 * @return whether the given PCAP packet data is valid and fits the maximum packet size of the
	 *         current output
	 * 
	 * @see #writePacket(PCAPPacketData)
	 * @see #writePacketAndTruncateItIfNecessary(PCAPPacketData)
	 */
	public final boolean canWritePacket(final PCAPPacketData pPacket) {
		// Returns false rather than throwing for a null or invalid packet.
		return (pPacket != null) &&									// check whether packet available at all
		       pPacket.isValid() &&
		       (pPacket.getPacketHeader().getIncludedOctetCount() <= this.globalHeader.getMaxPacketOctetCount());
	}
	
	
	/**
	 * Updates packet data to fit target type.
	 * <p>
	 * Call will only have an effect if and only if passed packet has a too large size compared to
	 * global header of output determined by field {@link PCAPFileHeaderInfo#getMaxPacketOctetCount()}.
	 * In this case the passed packet will be truncated and return value will be a new instance!
	 * </p>
	 * 
	 * @param pPacket the PCAP packet which will be truncated
	 * 
	 * @return truncated packet; if truncation was NOT necessary, exactly <code>pPacket</code> will
	 *         be the return value
	 * 
	 * @see #writePacketAndTruncateItIfNecessary(PCAPPacketData)
	 */
	public final PCAPPacketData truncatePacket(final PCAPPacketData pPacket)
	                                           {
		PCAPPacketData result = pPacket;
	    // Null and invalid packets are returned unchanged, not rejected.
	    if ((result != null) && 
	    	result.isValid()) {
	        final PCAPPacketHeader currentHeader = result.getPacketHeader();
	        if (currentHeader.getIncludedOctetCount() > this.globalHeader.getMaxPacketOctetCount()) {
	            // The cast is exact only while the maximum packet size fits in an int.
	            final int TRUNCATED_SIZE_I32 = (int) this.globalHeader.getMaxPacketOctetCount();
	            final byte[] truncatedContent = new byte[TRUNCATED_SIZE_I32];
	            // The copy takes the first octets of the packet; any trailing octets beyond the
	            // maximum are dropped.
	            System.arraycopy(result.getData(), 0, truncatedContent, 0, TRUNCATED_SIZE_I32);
	            // Create a updated copy of the header for writing
	            final PCAPPacketHeader truncatedHeader = new PCAPPacketHeaderImpl(pPacket.getFileHeader());
	            truncatedHeader.setTimeStampSeconds(currentHeader.getTimeStampSeconds());
	            truncatedHeader.setTimeStampMicroSeconds(currentHeader.getTimeStampMicroSeconds());
	            truncatedHeader.setOriginalOctetCount(currentHeader.getOriginalOctetCount());
	            truncatedHeader.setIncludedOctetCount(TRUNCATED_SIZE_I32);
	            result = new PCAPPacketDataImpl(truncatedHeader, pPacket.getPacketIndex(), truncatedContent);
	        }
	    }
	    return result;
	}
	
	
    /**
     * Writes passed PCAP packet data to the current output if at all possible.
     * <p>
     * A packet <i>is</i> written if and only if
     * <ul>
     * <li>the packet is valid AND
     * <li>the packet's contents do not exceed the maximum packet size of the global header AND
     * <li>the packet has the data link layer type of the global header of the output
     * </ul>
     * 
     * @param pPacket the PCAP packet which needs to be processed
     * 
     * @return number of octets actually written
     * 
     * @throws IOException if the packet cannot be written
     * @throws PCAPException if the packet is invalid, too large or of the wrong type
     * @see #canWritePacket(PCAPPacketData)
     * @see #writePacketAndTruncateItIfNecessary(PCAPPacketData)
     */
    public final int writePacket(final PCAPPacketData pPacket) throws IOException {
		return writePacketInternal(pPacket, false);
	}
    
    
    /**
     * Writes passed PCAP packet data to the current output if at all possible and truncate packet contents if necessary.
     * <p>
     * A packet <i>is</i> written if and only if
     * <ul>
     * <li>the packet is valid AND
     * <li>the packet has the data link layer type of the global header of the output
     * </ul>
     * <p>
     * If the packet's contents exceed the maximum number of octets given by
     * {@link PCAPFileHeaderInfo#getMaxPacketOctetCount()} of the global header of the output, the
     * contents are truncated to that number of octets.
     * </p>
     * 
     * @param pPacket the PCAP packet which needs to be processed
     * 
     * @return number of octets actually written
     * 
     * @throws IOException see related error messages of {@link #writePacket(PCAPPacketData)}
     * @see #writePacket(PCAPPacketData)
     */
    public final int writePacketAndTruncateItIfNecessary(final PCAPPacketData pPacket) throws IOException {
		return writePacketInternal(pPacket, true);
	}
    

	private int writePacketInternal(final PCAPPacketData pPacket,
								    final boolean        pbTruncate)
								    throws IOException {
        // Invalidity is reported as PCAPException, so callers see it as an IOException.
        if ((pPacket == null) || 
            !pPacket.isValid()) {
        	throw new PCAPException("invalid packet: ".concat(String.valueOf(pPacket)));
        }
	    final PCAPPacketHeader pcapHeader = pPacket.getPacketHeader();
        // For example, a packet of 1500 octets with a maximum of 96 writes 96 octets when
        // truncation is allowed and throws otherwise.
        int writtenContentSize = (int) pcapHeader.getIncludedOctetCount();
	    if (writtenContentSize > this.globalHeader.getMaxPacketOctetCount()) {
	    	if (pbTruncate) {
	            writtenContentSize = (int) this.globalHeader.getMaxPacketOctetCount();
	            logger.warn("truncating too large packet for current output: packet says it contains "
	            		.concat(String.valueOf(pcapHeader.getIncludedOctetCount()))
	            		.concat(" octets, while the global header only allows ")
	            		.concat(String.valueOf(this.globalHeader.getMaxPacketOctetCount()))
	            		.concat(" octets at maximum per packet")
	            		.concat(" -> discarding ")
	            		.concat(String.valueOf(pcapHeader.getIncludedOctetCount() - writtenContentSize))
	            		.concat(" octets"));
	    	} else {
	            throw new PCAPException("packet is too large for current output: packet says it contains "
	            		.concat(String.valueOf(pcapHeader.getIncludedOctetCount()))
	            		.concat(" octets, while the global header only allows ")
	            		.concat(String.valueOf(this.globalHeader.getMaxPacketOctetCount()))
	            		.concat(" octets at maximum per packet"));
	            	
	    	}
	    }
	    final PCAPFileHeaderInfo packetHeader = pcapHeader.getFileHeader();
	    // The same header instance is always accepted. Different instances are accepted as long as
	    // their data link layer types match, even if other fields differ.
	    if ((this.globalHeader != packetHeader) &&
	        (this.globalHeader.getDataLinkLayerType() != packetHeader.getDataLinkLayerType())) {
	    	throw new PCAPException("packet is of wrong type for current output: cannot write packet of type "
	    			.concat(String.valueOf(packetHeader.getDataLinkLayerType()))
	    			.concat(" because the global header only allows packets of type ")
	    			.concat(String.valueOf(this.globalHeader.getDataLinkLayerType())));
	    }
	    // Now write the packet's contents to the output
	    //
	    // Step 1: time stamp seconds
	    byte[] UINT32_BE = convertLongToFourBytes(pcapHeader.getTimeStampSeconds(), this.swapped);
	    this.output.write(UINT32_BE);
	    // Step 2: time stamp micro
	    UINT32_BE = convertLongToFourBytes(pcapHeader.getTimeStampMicroSeconds(), this.swapped);
	    this.output.write(UINT32_BE);
	    // Step 3: written content size
	    UINT32_BE = convertLongToFourBytes(writtenContentSize, this.swapped);
	    this.output.write(UINT32_BE);
	    // Step 4: size of original packet
	    UINT32_BE = convertLongToFourBytes(pcapHeader.getOriginalOctetCount(), this.swapped);
	    this.output.write(UINT32_BE);
	    // Step 5: write the contents of the packet
	    this.output.write(pPacket.getData(), 0, writtenContentSize);
	    // The flush after every packet keeps the file on disk complete up to the last packet
	    // written.
	    this.output.flush();
	    // The count is incremented only after the full write and flush have succeeded.
	    this.writtenPacketCount++;
	    // The return value includes the 16-octet packet header. For example, a 96-octet packet
	    // returns 112.
	    return writtenContentSize + PCAPPacketHeaderInfo.FULL_HEADER_LENGTH;	// 4 times UINT32
	}
	
	
	/**
	 * Checks whether this PCAP data output stream has been closed using {@link #close()}.
	 * 
	 * @return whether this PCAP data output stream is closed
	 * 
	 * @see #close()
	 */
	public final boolean isClosed() {
		return this.output == null;
	}
	
	
	/**
	 * Closes this PCAP data output stream.
	 * <p>
	 * After call to this method returned successfully {@link #isClosed()} will return the value
	 * <code>true</code>.
	 * </p>
	 * <p>
	 * If currently no PCAP data output stream is available anymore, i.e. {@link #close()} was
	 * called <i>successfully</i> before, the call to this method will NOT have any effect.
	 * </p>
	 * 
	 * @throws IOException if this PCAP data output stream cannot be closed properly
	 * 
	 * @see #isClosed()
	 */
	public final void close() throws IOException {
		if (this.output != null) {
			try {
				this.output.close();
			} finally {
				// Cleared even if close() throws, matching the semantics of isClosed().
				this.output = null;	// Will also happen in case of an IOException!
			}
		}
	}
    
    
    private void writeHeader()
            throws IOException {
        // Step 1: magic
        byte[] UINT32_BE = convertLongToFourBytes(this.globalHeader.getMagicNumber(), false);
        this.output.write(UINT32_BE);
        // Step 2: version major
        byte[] UINT16_BE = convertShortIntegerToTwoBytes(this.globalHeader.getVersionMajor(), this.swapped);
        this.output.write(UINT16_BE);
        // Step 3: version minor
        UINT16_BE = convertShortIntegerToTwoBytes(this.globalHeader.getVersionMinor(), this.swapped);
        this.output.write(UINT16_BE);
        // Step 4: correction of time to GMT
        byte[] SINT32_BE = convertIntegerToFourBytes(this.globalHeader.getGMTTimeZoneCorrection(),
                                                       this.swapped);
        this.output.write(SINT32_BE);
        // Step 5: timestamp accuracy
        UINT32_BE = convertLongToFourBytes(this.globalHeader.getTimeStampAccuracy(), this.swapped);
        this.output.write(UINT32_BE);
        // Step 6: maximum packet size
        UINT32_BE = convertLongToFourBytes(this.globalHeader.getMaxPacketOctetCount(), this.swapped);
        this.output.write(UINT32_BE);
        // Step 7: data link layer type
        UINT32_BE = convertLongToFourBytes(this.globalHeader.getDataLinkLayerType(),
        			                         this.swapped);
        this.output.write(UINT32_BE);
    }
    
    
    /**
     * Writes passed global header as PCAP global file header.
     * <p>
     * The header is written as is; no validation of the header takes place and existing contents
     * of the target are not touched.
     * </p>
     * 
     * @param pGlobalHeaderToWrite the global header to write
     * @param pOutput the PCAP output to which the global header is written
     * 
     * @throws IOException if the header cannot be written
     * 
     * @see #writePacket(PCAPPacketData)
     */
    public static void writeGlobalHeader(final PCAPFileHeaderInfo pGlobalHeaderToWrite,
    		                             final OutputStream       pOutput)
    		                             throws IOException {
        // Unlike the constructors, this writes the header without validating it or checking for
        // null, and never closes pOutput.
        final boolean SWAPPED = pGlobalHeaderToWrite.isSwapped();
        // Step 1: magic
        byte[] UINT32_BE = convertLongToFourBytes(pGlobalHeaderToWrite.getMagicNumber(), false);
        pOutput.write(UINT32_BE);
        // Step 2: version major
        byte[] UINT16_BE = convertShortIntegerToTwoBytes(pGlobalHeaderToWrite.getVersionMajor(), SWAPPED);
        pOutput.write(UINT16_BE);
        // Step 3: version minor
        UINT16_BE = convertShortIntegerToTwoBytes(pGlobalHeaderToWrite.getVersionMinor(), SWAPPED);
        pOutput.write(UINT16_BE);
        // Step 4: correction of time to GMT
        byte[] SINT32_BE = convertIntegerToFourBytes(pGlobalHeaderToWrite.getGMTTimeZoneCorrection(),
        		                                       SWAPPED);
        pOutput.write(SINT32_BE);
        // Step 5: timestamp accuracy
        UINT32_BE = convertLongToFourBytes(pGlobalHeaderToWrite.getTimeStampAccuracy(), SWAPPED);
        pOutput.write(UINT32_BE);
        // Step 6: maximum packet size
        UINT32_BE = convertLongToFourBytes(pGlobalHeaderToWrite.getMaxPacketOctetCount(), SWAPPED);
        pOutput.write(UINT32_BE);
        // Step 7: data link layer type
        UINT32_BE = convertLongToFourBytes(pGlobalHeaderToWrite.getDataLinkLayerType(),
        		                             SWAPPED);
        pOutput.write(UINT32_BE);
    }
    
    
    /**
     * Converts a long integer to four bytes (ignoring sign).
     * 
     * @param pLong   the 64-bit integer to convert to four bytes 
     * @param pbSwap swap order of bytes if <code>true</code>, e.g.
     *               turn big-endian format into little-endian format or
     *               any other way around
     *               
     * @return the four bytes out of the passed <code>long</code> value 
     */
	public static byte[] convertLongToFourBytes(final long pLong, final boolean pbSwap) {
		// Only the low 32 bits are written, and higher bits are dropped. For example,
		// 0x1_0000_0005L is written as 5.
		final byte[] localBytes = new byte[4];
		if (pbSwap) {
			localBytes[0] = (byte) (pLong & 0xff);
			localBytes[1] = (byte) ((pLong >> 8)  & 0xff);
			localBytes[2] = (byte) ((pLong >> 16) & 0xff);
			localBytes[3] = (byte) ((pLong >> 24) & 0xff);
		} else {
			localBytes[0] = (byte) ((pLong >> 24) & 0xff);
			localBytes[1] = (byte) ((pLong >> 16) & 0xff);
			localBytes[2] = (byte) ((pLong >> 8)  & 0xff);
			localBytes[3] = (byte) (pLong & 0xff);
		}
		return localBytes;
	}
	
	
	/**
	 * Converts an integer to four bytes incl. handling of sign.
	 * 
	 * @param pInteger      the 32-bit integer to convert to four bytes 
	 * @param pbSwap swap order of bytes if <code>true</code>, e.g.
	 *               turn big-endian format into little-endian format or
	 *               any other way around
	 *               
	 * @return the four bytes out of the passed <code>int</code> value 
	 */
	public static byte[] convertIntegerToFourBytes(final int pInteger, final boolean pbSwap) {
		final byte[] localBytes = new byte[4];
		if (pbSwap) {
			localBytes[0] = (byte) (pInteger & 0xff);
			localBytes[1] = (byte) ((pInteger >> 8)  & 0xff);
			localBytes[2] = (byte) ((pInteger >> 16) & 0xff);
			localBytes[3] = (byte) ((pInteger >> 24) & 0xff);
		} else {
			localBytes[0] = (byte) ((pInteger >> 24) & 0xff);
			localBytes[1] = (byte) ((pInteger >> 16) & 0xff);
			localBytes[2] = (byte) ((pInteger >> 8)  & 0xff);
			localBytes[3] = (byte) (pInteger & 0xff);
		}
		return localBytes;
	}
	
	
	/**
	 * Converts a "short integer" to two bytes incl. handling of sign.
	 * 
	 * @param pShortInteger the 16-bit integer to convert to two bytes 
	 * @param pbSwap        swap order of bytes if <code>true</code>, e.g.
	 *                      turn big-endian format into little-endian format
	 *                      or any other way around
	 *               
	 * @return the two bytes out of the passed value 
	 */
	public static byte[] convertShortIntegerToTwoBytes(final int pShortInteger,
			                                           final boolean pbSwap) {
		// Only the low 16 bits are kept, so a value of 65536 is written as 0.
		final byte[] localBytes = new byte[2];
		if (pbSwap) {
			localBytes[0] = (byte) (pShortInteger & 0xff);
			localBytes[1] = (byte) ((pShortInteger >> 8) & 0xff);
		} else {
			localBytes[0] = (byte) ((pShortInteger >> 8) & 0xff);
			localBytes[1] = (byte) (pShortInteger & 0xff);
		}
		return localBytes;
	}
}
