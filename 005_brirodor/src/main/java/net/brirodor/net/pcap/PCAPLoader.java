package net.brirodor.net.pcap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketHandler;
import net.brirodor.packet.support.PacketHandlerCombined;
import net.brirodor.packet.support.PacketHandlerCreateIndex;
import net.brirodor.packet.support.PacketProcessorBase;
import net.brirodor.packet.support.PacketSinkMemory;
import net.brirodor.util.ReadOnlyList;

/**
 * Generic loader of PCAP packets into memory.
 * 
 * @see #getPackets()
 */
public final class PCAPLoader extends PacketProcessorBase {
    //
    // Private Members
    //
	private final PacketSinkMemory sink;

	/**
	 * Creates a PCAP loader.
	 * 
	 * @param pNameOfInputFile       name of PCAP file containing the data read packets into memory
	 * 
	 * @throws IllegalArgumentException if <code>pNameOfInputFile</code> denotes an empty string
	 * @throws IOException if pcap file cannot be opened or read or if actual contents are invalid
	 */
	public PCAPLoader(final String pNameOfInputFile) throws IOException {
		// All the convenience constructors wrap their argument in a single-file source and then
		// share the same handler chain and memory sink.
		this(new PCAPPacketSourceSingleFile(pNameOfInputFile));
	}

	
	/**
	 * Creates a PCAP loader.
	 * 
	 * @param pInputFile             PCAP file containing the data read packets into memory
	 * 
	 * @throws NullPointerException if <code>pInputFile</code> is <code>null</code>
	 */
    public PCAPLoader(final File pInputFile) throws IOException {
    	this(new PCAPPacketSourceSingleFile(pInputFile));
    }
    

    /**
     * Creates a PCAP loader.
     * 
     * @param pInput the stream from which to read PCAP data
     * 
     * @throws NullPointerException if <code>pInput</code> is <code>null</code>
     * @throws PCAPException if unsupported PCAP format detected
     * @throws IOException if stream cannot be opened or read or if actual contents are invalid
     */
    public PCAPLoader(final InputStream pInput) throws IOException {
        this(new PCAPPacketSourceSingleFile(pInput));
    }


	/**
	 * Creates a PCAP loader.
	 * 
	 * @param pInput the stream from which to read PCAP entries
	 */
	public PCAPLoader(final PCAPInputStream pInput) {
		this(new PCAPPacketSourceSingleFile(pInput));
	}


    /**
     * Creates a PCAP loader.
     * 
     * @param pSource the source from which to read PCAP packets
     */
    public PCAPLoader(final PCAPPacketSourceBase pSource) {
        // The handlers are combined in this order: index creation, then the Ethernet frame, then
        // the IP frame.
        this(pSource,
             new PacketHandlerCombined(new PacketHandlerCreateIndex(),
                                       new PCAPPacketHandlerCreateEthernetFrame(),
                                       new PCAPPacketHandlerCreateIPFrame()),
             new PacketSinkMemory(0));
    }


	/**
	 * The sink is passed both to the base class and kept here, so that getPackets() can read from
	 * the same instance that receives the packets.
	 */
	private PCAPLoader(final PCAPPacketSourceBase pSource,
	                   final PacketHandler        pHandler,
	                   final PacketSinkMemory     pSink) {
		super(pSource, pHandler, pSink);
		// Keeps a typed reference, because the base class only knows the sink through its general
		// type.
		this.sink = pSink;
	}


    /**
     * Access to all packets that were loaded by method {@link #run()}.
     * 
     * @return all packets that were found by loader
     */
    public final ReadOnlyList<Packet> getPackets() {
		// Returns only the packets stored so far, so the result is empty until run() has processed
		// the source.
		return this.sink.getPackets();
	}
}
