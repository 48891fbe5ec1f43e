package net.brirodor.net.pcap;

import net.brirodor.packet.PacketDataBinary;

/**
 * Read only raw PCAP packet data.
 */
public interface PCAPPacketData extends PacketDataBinary {
    /**
     * Access to PCAP file header.
     * 
     * @return PCAP file header
     */
    PCAPFileHeaderInfo getFileHeader();

    /**
     * Access to PCAP packet header.
     * 
     * @return PCAP packet header
     */
    PCAPPacketHeader getPacketHeader();

    /**
     * Access to index of PCAP packet in file or stream.
     * 
     * @return PCAP packet index
     */
    long getPacketIndex();
}
