package net.brirodor.net.pcap;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import net.brirodor.net.eth.EthernetFrame;
import net.brirodor.net.eth.PacketAttributeEthernetFrame;
import net.brirodor.net.eth.PacketAttributeEthernetFrameImpl;
import net.brirodor.net.ip.IPFrame;
import net.brirodor.net.ip.IPFrameImpl;
import net.brirodor.net.ip.IPProtocolName;
import net.brirodor.net.ip.PacketAttributeIPFrame;
import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketAttributeCRC;
import net.brirodor.packet.PacketData;
import net.brirodor.packet.support.PacketAttributeCRCImpl;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.HexTool;
import net.brirodor.util.StringTool;

/**
 * This class provides conversion functions from parsed PCAP file objects
 * encapsulated by Packet objects to an XML representation.
 *
 * This class is not thread-safe.
 *
 * @see Packet
 */
public final class PCAPDumper {

    /**
     * Counts packets written so far and doubles as the document state: it is set to -1 once the
     * end tag is written, so any negative value means no further packets or end tag may be
     * written.
     */
    private long packetIndex;
    /**
     * Set to null by close(); every write path checks it first, so a null writer means the dumper
     * is closed.
     */
    private BufferedWriter writer;

    private final PCAPDumpConfig config;

    /**
     * Creates a dumper to write the packets in a PCAP file to the given file.
     *
     * @param pFileName File to write XML files to.
     */
    public PCAPDumper(String pFileName) throws IOException {
        this(pFileName, new PCAPDumpConfigImpl());
    }

    /**
     * Creates a dumper to write the packets in a PCAP file to the given file.
     *
     * @param pFileName File to write XML files to.
     * @param pConfig Configuration for dumping packets.
     */
    public PCAPDumper(String pFileName, PCAPDumpConfig pConfig) throws IOException {
        // Checked for a non-empty name before the File is built, so an empty name fails here
        // rather than when the file is opened.
        this(new File(ArgumentTool.nonEmptyString(pFileName, "pFileName")), pConfig);
    }

    /**
     * Creates a dumper to write the packets in a PCAP file to the given file.
     *
     * @param pFile File to write XML files to.
     */
    public PCAPDumper(File pFile) throws IOException {
        this(pFile, new PCAPDumpConfigImpl());
    }

    /**
     * Creates a dumper to write the packets in a PCAP file to the given file.
     *
     * @param pFile File to write XML files to.
     * @param pConfig Configuration for dumping packets.
     */
    public PCAPDumper(File pFile, PCAPDumpConfig pConfig) throws IOException {
        // The stream is opened here and owned by this dumper, so close() also closes the file.
        this(new FileOutputStream(ArgumentTool.nonNullArgument(pFile, "pFile")), pConfig, true);
    }

    /**
     * Creates a dumper to write the packets in a PCAP file to the given output
     * stream.
     *
     * @param pStream Output stream to write XML text to.  This stream will be
     * UTF-8 encoded.
     */
    public PCAPDumper(OutputStream pStream) throws IOException {
        this(pStream, new PCAPDumpConfigImpl(), true);
    }

    /**
     * Creates a dumper to write the packets in a PCAP file to the given output
     * stream.
     *
     * @param pStream Output stream to write XML text to.  This stream will be
     * UTF-8 encoded.
     * @param pWriteRoot Flag indicating whether to write the root document tag
     * or not.  Usually set to true unless this dumper is being used to complete
     * a document.
     */
    public PCAPDumper(OutputStream pStream, boolean pWriteRoot) throws IOException {
        this(pStream,new PCAPDumpConfigImpl (),pWriteRoot);
    }

    /**
     * Creates a dumper to write the packets in a PCAP file to the given output
     * stream.
     *
     * @param pStream Output stream to write XML text to.  This stream will be
     * UTF-8 encoded.
     * @param pConfig Configuration for dumping packets.
     */
    public PCAPDumper(OutputStream pStream, PCAPDumpConfig pConfig) throws IOException {
        this(pStream, pConfig, true);
    }

    /**
     * Creates a dumper to write the packets in a PCAP file to the given output
     * stream.
     *
     * @param pStream Output stream to write XML text to.  This stream will be
     * UTF-8 encoded.
     * @param pConfig Configuration for dumping packets.
     * @param pWriteRoot Flag indicating whether to write the root document tag
     * or not.  Usually set to true unless this dumper is being used to complete
     * a document.
     */
    public PCAPDumper(OutputStream pStream, PCAPDumpConfig pConfig, boolean pWriteRoot) throws IOException {
        // Only this path passes true for the UTF-8 flag, because only here is the encoding known;
        // a caller-supplied Writer gets no XML declaration since its encoding cannot be stated.
        this(new OutputStreamWriter(ArgumentTool.nonNullArgument(pStream, "pStream"),"UTF-8"), pConfig, pWriteRoot, true);
    }

    /**
     * Creates a dumper to write the packets in a PCAP file to the given
     * writer.
     *
     * @param pWriter Writer to write XML text to.  The writer is wrapped in a
     * BufferedWriter unless it already is one.
     */
    public PCAPDumper(Writer pWriter) throws IOException {
        this(pWriter, new PCAPDumpConfigImpl(), true, false);
    }

    /**
     * Creates a dumper to write the packets in a PCAP file to the given
     * writer.
     *
     * @param pWriter Writer to write XML text to.  The writer is wrapped in a
     * BufferedWriter unless it already is one.
     * @param pWriteRoot Flag indicating whether to write the root document tag
     * or not.  Usually set to true unless this dumper is being used to complete
     * a document.
     */
    public PCAPDumper(Writer pWriter, boolean pWriteRoot) throws IOException {
        this(pWriter, new PCAPDumpConfigImpl(), pWriteRoot, false);
    }

    /**
     * Creates a dumper to write the packets in a PCAP file to the given
     * writer.
     *
     * @param pWriter Writer to write XML text to.  The writer is wrapped in a
     * BufferedWriter unless it already is one.
     * @param pConfig Configuration for dumping packets.
     */
    public PCAPDumper(Writer pWriter, PCAPDumpConfig pConfig) throws IOException {
        this(pWriter, pConfig, true, false);
    }

    /**
     * Creates a dumper to write the packets in a PCAP file to the given
     * writer.
     *
     * @param pWriter Writer to write XML text to.  The writer is wrapped in a
     * BufferedWriter unless it already is one.
     * @param pConfig Configuration for dumping packets.
     * @param pWriteRoot Flag indicating whether to write the root document tag
     * or not.  Usually set to true unless this dumper is being used to complete
     * a document.
     */
    public PCAPDumper(Writer pWriter, PCAPDumpConfig pConfig, boolean pWriteRoot) throws IOException {
        this(pWriter, pConfig, pWriteRoot, false);
    }

    /**
     * Writes the opening root tag straight away and flushes it, so the document start reaches the
     * output before any packet is dumped; with pWriteRoot false the caller must supply the root
     * element.
     */
    private PCAPDumper(Writer pWriter, PCAPDumpConfig pConfig, boolean pWriteRoot, boolean pWriteUTF8) throws IOException {
        //-- set writer and configuration referenced by this writer
        this.writer = (pWriter instanceof BufferedWriter) ? (BufferedWriter)pWriter : new BufferedWriter(ArgumentTool.nonNullArgument(pWriter, "pWriter"));
        this.config = ArgumentTool.nonNullArgument(pConfig, "pConfig");
        //-- write XML prolog with packet dump tag
        if (pWriteRoot) {
            if (pWriteUTF8) {
                writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                writer.newLine();
            }
            writer.write("<pcap-dump xmlns=\"");
            writer.write(PCAPDump.XML_SCHEMA_NAMESPACE);
            writer.write("\">");
            writer.newLine();
            writer.flush();
        }
    }

    /**
     * Gets the configuration for dumping packet content.
     *
     * @return Packet content dump configuration.
     */
    public final PCAPDumpConfig getConfig() {
        return config;
    }

    /**
     * Dumps the given packet.  The configuration supplied to the constructor for
     * this dumper is used to write the packet.
     *
     * @param pPacket Packet to dump.
     *
     * @exception IOException Thrown if an I/O error occurs while writing the
     * packet.
     */
    public final void dumpPacket(Packet pPacket) throws IOException {
        dumpPacket(pPacket, null);
    }

    /**
     * Dumps the given packet with the configuration given for this dump.  If the
     * configuration provided is null then the dumper configuration is used to
     * write the packet content.
     *
     * @param pPacket Packet to dump.
     * @param pConfig Packet content dump configuration.  If null then the dumper
     * configuration is used to write the packet contents.
     *
     * @exception IOException Thrown if an I/O error occurs while writing the
     * packet.
     */
    public final void dumpPacket(Packet pPacket, PCAPDumpConfig pConfig) throws IOException {
        PacketData pacData = ArgumentTool.nonNullArgument(pPacket, "pPacket").getData();
        // Packets whose data is not PCAP data are skipped without error and do not advance the
        // packet index.
        if (pacData instanceof PCAPPacketData) {
            writePacket (pPacket,(PCAPPacketData)pacData,pConfig);
        }
    }

    /**
     * Dumps the given packet.
     *
     * @param pPacket Packet to dump.
     *
     * @exception IOException Thrown if an I/O error occurs while writing the
     * packet.
     */
    public final void dumpPacket(PCAPPacketData pPacket) throws IOException {
        // With no Packet, no cached attributes are available, so the CRC, Ethernet and IP frames
        // are always computed from the raw bytes.
        writePacket(null, pPacket,null);
    }

    //-- private implementation to write packet XML tag and content
    private void writePacket(Packet pPacket, PCAPPacketData pPacketData, PCAPDumpConfig pConfig) throws IOException {
        // Closed is checked before ended because close() leaves the index unchanged; a closed
        // dumper reports "already closed" even if it was ended first.
        if (writer == null) {
            throw new IOException("already closed");
        }
        if (packetIndex < 0) {
            throw new IOException("already ended");
        }
        //-- extract required arguments from input arguments
        ArgumentTool.nonNullArgument(pPacketData, "pPacketData");
        //-- extract optional arguments from input arguments
        PCAPDumpConfig config = (pConfig != null) ? pConfig : this.config;
        PCAPPacketHeaderInfo pacInfo = pPacketData.getPacketHeader();
        byte[] data = pPacketData.getData();
        //-- write XML prolog with packet dump tag and configuration parameters
        writer.write("  <packet");
        //-- optionally dump the packet index
        if (config.isDumpPacketIndex()) {
            writer.write(" index=\"" + packetIndex + "\"");
        }
        //-- optionally dump the packet time-stamp
        if (config.isDumpPacketTime()) {
            writer.write(" time=\"" + pacInfo.getTimeStamp(PCAPTimeFormat.DATE_AND_TIME) + "\"");
        }
        //-- optionally dump the packet time-stamp (PCAP time format)
        if (config.isDumpPacketTimePCAP()) {
            writer.write(" pcap-time=\"" + pacInfo.getTimeStamp(PCAPTimeFormat.SECONDS) + "\"");
        }
        //-- optionally dump the packet CRC32
        if (config.isDumpPacketCRC()) {
            // A CRC already attached to the packet is reused; it is computed from the packet bytes
            // only when none is present.
            PacketAttributeCRC crcAttr = (pPacket == null ? null : (PacketAttributeCRC) pPacket.getAttributeAs(PacketAttributeCRC.NAME, PacketAttributeCRC.class));
            if (crcAttr == null) {
                crcAttr = new PacketAttributeCRCImpl(data);
            }
            writer.write(" crc=\"");
            writer.write(StringTool.toHexString(crcAttr.getCRC()));
            writer.write("\"");
        }
        //-- check for PCAP data link type of Ethernet = 0x0001 or Raw IP = 0x000C
        long dltype = pPacketData.getFileHeader().getDataLinkLayerType();
        // Data link type 1 is Ethernet and 12 is raw IP; any other type gives no MAC or IP
        // attributes beyond the false markers.
        boolean isETH = (dltype == DataLinkLayerType.DLT_EN10MB);
        boolean isIP = (dltype == DataLinkLayerType.DLT_RAW);
        //-- check whether we need to parse Ethernet frames
        //-- check whether we need to parse IP frames
        boolean isIPAddr = config.isDumpIPAddress();
        // The Ethernet frame must also be parsed when only IP addresses are wanted, because on an
        // Ethernet link the IP header sits inside the Ethernet payload; on a raw IP link it is not
        // needed.
        boolean isETHFrame = (config.isDumpEthernetMAC() || (isIPAddr && !isIP));
        //-- extract Ethernet frame, if we need to and this is an Ethernet frame
        EthernetFrame ethFrame = null;
        if (isETHFrame && isETH) {
            PacketAttributeEthernetFrame ethAttr = (pPacket == null ? null : (PacketAttributeEthernetFrame) pPacket.getAttributeAs(PacketAttributeEthernetFrame.NAME, PacketAttributeEthernetFrame.class));
            if (ethAttr == null) {
                ethAttr = new PacketAttributeEthernetFrameImpl(data);
            }
            ethFrame = ethAttr.getFrame();
            // An invalid frame is dropped, which also prevents IP parsing from an unreliable
            // payload offset below.
            if (!ethFrame.isValid()) {
                ethFrame = null;
            }
        }
        //-- extract IP frame, if we neec to and we can
        IPFrame ipFrame = null;
        if (isIPAddr) {
            PacketAttributeIPFrame ipAttr = (pPacket == null ? null : (PacketAttributeIPFrame) pPacket.getAttributeAs(PacketAttributeIPFrame.NAME, PacketAttributeIPFrame.class));
            // A cached IP attribute is used before the link type is considered, so it wins even
            // when the link type is neither Ethernet nor raw IP.
            if (ipAttr != null) {
                //-- if we have a packet attribute then use that
                ipFrame = ipAttr.getFrame();
            }
            else if (isIP) {
                //-- if we have a raw IP link type then parse top-level of data
                ipFrame = new IPFrameImpl(data);
            }
            else if (ethFrame != null) {
                //-- if we have an Ethernet frame then parse the payload
                ipFrame = new IPFrameImpl(data, ethFrame.getFramePayloadOffset(), ethFrame.getFramePayloadLength());
            }
            //-- if we have an IP frame but its not valid then throw it out
            if ((ipFrame != null) && !ipFrame.isValid()) {
                ipFrame = null;
            }
        }
        //-- optionally write source and destination MAC address attributes
        if (config.isDumpEthernetMAC()) {
            if (ethFrame != null) {
                writer.write(" src-mac=\"" + ethFrame.getSourceAddress() + "\"");
                writer.write(" dst-mac=\"" + ethFrame.getDestinationAddress() + "\"");
            }
            else {
                // Marks packets where MAC addresses were requested but no valid Ethernet frame was
                // found, so the attribute set differs between packets.
                writer.write(" eth=\"false\"");
            }
        }
        //-- optionally write source and destination IP addresses
        if (config.isDumpIPAddress()) {
            if (ipFrame != null) {
                writer.write(" src-ip=\"" + ipFrame.getSourceAddress() + "\"");
                writer.write(" dst-ip=\"" + ipFrame.getDestinationAddress() + "\"");
            }
            else {
                writer.write(" ip=\"false\"");
            }
        }
        //-- optionally write IP protocol
        if (config.isDumpIPProtocol() && (ipFrame != null)) {
            int proto = ipFrame.getProtocol();
            // A known protocol is written by name; otherwise the number is written, for example
            // 253 becomes ip-proto="253".
            IPProtocolName protoName = IPProtocolName.fromInt(proto);
            if (protoName != null) {
                writer.write(" ip-proto=\"" + protoName.toString() + "\"");
            }
            else {
                writer.write(" ip-proto=\"" + proto + "\"");
            }
        }
        //-- optionally write original octet count
        if (config.isDumpOctetCount()) {
            writer.write(" octets=\"" + pacInfo.getOriginalOctetCount() + "\"");
            //-- write included octet count for truncated packets
            if (pacInfo.isTruncated()) {
                // The included count is written only for truncated packets, so it is absent
                // whenever it would equal the original count.
                writer.write(" included=\"" + pacInfo.getIncludedOctetCount() + "\"");
            }
        }
        //-- optionally write whether this packet is from a swapped PCAP file
        if (config.isDumpSwapped()) {
            boolean isSwapped = pacInfo.getFileHeader().isSwapped();
            writer.write(" swapped=\"" + isSwapped + "\"");
        }
        //-- optionally write packet content and end packet tag
        if (config.isDumpPacketContent()) {
            writer.write(">");
            writer.newLine();
            writer.write("    ");
            writer.write(HexTool.encode(data));
            writer.newLine();
            writer.write("  </packet>");
        }
        else {
            //-- terminate the packet tag without writting packet content
            writer.write("/>");
        }
        writer.newLine();
        //-- flag that we have written one packet here
        packetIndex++;
    }

    /**
     * Flushes and ends the XML document.  Once the XML document is ended this
     * instance cannot be used to write further document content.
     */
    public final void endDocumentTag() throws IOException {
        if (writer != null) {
            if (packetIndex >= 0) {
                // The total is the number of packets written, read from packetIndex before it is
                // set to the ended marker.
                if (config.isDumpTotals()) {
                    writer.write("  <total packets=\"" + packetIndex + "\"/>");
                }
                else {
                    writer.write("  <!-- " + packetIndex + " packets -->");
                }
                writer.newLine();
                writer.write("</pcap-dump>");
                writer.newLine();
                writer.flush();
                // Marks the document as ended; later packet writes and a second endDocumentTag
                // fail with "already ended".
                packetIndex = -1;
            }
            else {
                throw new IOException("already ended");
            }
        }
        else {
            throw new IOException("already closed");
        }
    }

    /**
     * Checks if this dumper has been closed and will not write any further
     * packet contents.
     *
     * @return true if the output document has been ended and closed.
     */
    public final boolean isClosed() {
        return (writer == null);
    }

    /**
     * Closes the output writer and stops dumping packets.  Once a dumper has
     * been closed it cannot be used further and will have to be recreated.  If
     * the output document has not been ended prior to calling this method then
     * an end document tag will be written before closing the output writer.
     */
    public final void close() throws IOException {
        if (writer != null) {
            try {
                //-- autmoatically end the output document
                if (packetIndex >= 0) {
                    endDocumentTag();
                }
                //-- then close the writer
                writer.close();
            }
            finally {
                // Cleared in finally so the dumper counts as closed even if ending or closing
                // throws; the writer is not retried.
                writer = null;
            }
        }
    }

}
