package net.brirodor.net.pcap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * A concrete {@link PCAPPacketSourceBase} based on a single
 * {@link PCAPInputStream}.
 * </p>
 * 
 * <p>
 * This class extends {@link PCAPPacketSourceBase}.
 * </p>
 */
public final class PCAPPacketSourceSingleFile extends PCAPPacketSourceBase {

	// **************************************************
	// *** fields
	// **************************************************

	private final PCAPInputStream packetStream;

	// **************************************************
	// *** constructors
	// **************************************************

	/**
	 * Creates a new {@link PCAPPacketSourceSingleFile} that uses the specified
	 * PCAP file as a packet source.
	 * 
	 * @param pPCAPFile
	 *            the {@link String} representation of the file to use as a
	 *            packet source.
	 * @throws IOException
	 *             if an I/O error occurs while opening the stream (the provided
	 *             file is not a file or cannot be read, the file is empty, the
	 *             file does not start with a valid PCAP header, etc.).
	 */
	public PCAPPacketSourceSingleFile(final String pPCAPFile)
			throws IOException {
		// A null name becomes a null stream instead of failing inside FileInputStream. The
		// FileInputStream opened here is handed on and is not closed by this constructor.
		this((pPCAPFile == null) ? null : new FileInputStream(pPCAPFile));
	}

	/**
	 * Creates a new {@link PCAPPacketSourceSingleFile} that uses the specified
	 * PCAP file as a packet source.
	 * 
	 * @param pPCAPFile
	 *            the {@link File} to use as a packet source.
	 * @throws IOException
	 *             if an I/O error occurs while opening the stream (the provided
	 *             file is not a file or cannot be read, the file is empty, the
	 *             file does not start with a valid PCAP header, etc.).
	 */
	public PCAPPacketSourceSingleFile(final File pPCAPFile) throws IOException {
		// Same null handling as the String variant. A missing or unreadable file fails here, at
		// construction time.
		this((pPCAPFile == null) ? null : new FileInputStream(pPCAPFile));
	}

	/**
	 * Creates a new {@link PCAPPacketSourceSingleFile} that uses the specified
	 * PCAP stream as a packet source.
	 * 
	 * @param pPCAPInput
	 *            the {@link InputStream} to get the PCAP data from.
	 * @throws IOException
	 *             if an I/O error occurs while wrapping the stream (it is
	 *             empty, the stream does not start with a valid PCAP header,
	 *             etc.).
	 */
	public PCAPPacketSourceSingleFile(final InputStream pPCAPInput)
			throws IOException {
		// The PCAP header is read while wrapping, so an empty or non-PCAP stream fails at
		// construction rather than on the first packet.
		this((pPCAPInput == null) ? null : new PCAPInputStream(pPCAPInput));
	}

	/**
	 * Creates a new {@link PCAPPacketSourceSingleFile} that uses the specified
	 * {@link PCAPInputStream} as a packet source.
	 * 
	 * @param pPCAPStream
	 *            the {@link PCAPInputStream} to get the data from.
	 */
	public PCAPPacketSourceSingleFile(final PCAPInputStream pPCAPStream) {
		// May be null, in which case getPCAPStream returns null.
		this.packetStream = pPCAPStream;
	}

	// **************************************************
	// *** Implementation of abstract methods
	// **************************************************

	@Override
	protected final PCAPInputStream getPCAPStream() {
		// Always the same stream; unlike the multi-file source, nothing is closed or replaced
		// here.
		return packetStream;
	}

}
