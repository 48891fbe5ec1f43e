package net.brirodor.net.pcap;

import java.io.File;

/**
 * This interface abstracts the meta-data collected for a PCAP file.  The
 * purpose of this interface is to allow a common way of referencing a snapshot
 * of some of the common file attributes for PCAP files.
 */
public interface PCAPFileMetaData{

    /**
     * Gets the File object backing this meta-data.  The file size and time
     * properties returned by this instance are a snapshot and may differ from
     * those currently returned by the file itself.
     *
     * @return File object that this meta-data represents.
     *
     * @see #getFileLastModified()
     * @see #getFileSize()
     */
    File getFile();

    /**
     * The last time the file was modified.
     *
     * @return Last modified time of the file associated with this object when
     * the meta-data was collected.  If the file has been modified since then
     * this property will be out of sync with the file.
     *
     * @see #getFile()
     */
    long getFileLastModified();

    /**
     * Gets the file size in octets (i.e. without regard to character encoding).
     * Note that the file size is out of sync with the file if the file has
     * been modified subsequent to the collection of this meta-data.
     *
     * @return Count of the number of octets in the file when the meta-data
     * was collected.
     *
     * @see #getFile()
     */
    long getFileSize();

    /**
     * Gets an object with the global PCAP file header field values as read from
     * the beginning of this PCAP file.
     *
     * @return Global PCAP file header for this file.
     *
     * @see #getFile()
     */
    PCAPFileHeaderInfo getFileHeader();

    /**
     * Gets a non-negative count of the number of packets parsed for this PCAP
     * file.
     *
     * @return Count of the number of packets that were parsed for this file.
     *
     * @see #getEarliestPacketHeader()
     * @see #getLatestPacketHeader()
     */
    long getPacketCount();

    /**
     * Gets an object with the earliest packet header information for all
     * packets in this file.
     *
     * @return Packet header object for the packet in this file with the
     * earliest timestamp.
     */
    PCAPPacketHeaderInfo getEarliestPacketHeader();

    /**
     * Gets an object with the latest packet header information for all packets
     * in this file.
     *
     * @return Packet header object for the packet in this file with the
     * latest timestamp.
     */
    PCAPPacketHeaderInfo getLatestPacketHeader();

}
