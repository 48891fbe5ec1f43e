package net.brirodor.net.pcap;

import java.io.File;

import net.brirodor.util.ArgumentTool;

/**
 * This class is used to encapsulate the PCAP file meta-data of a PCAP file.
 */
public final class PCAPFileMetaDataImpl implements
  PCAPFileMetaData{

    private final File file;
    /**
     * These two values are a snapshot taken in update(), not read live from the file.
     */
    private long lastModified;
    private long fileSize;
    private PCAPFileHeaderInfo fileHeader;
    private long packetCount;
    private PCAPPacketHeaderInfo earliestPacketHeader;
    private PCAPPacketHeaderInfo latestPacketHeader;

    /**
     * Creates a new object to hold meta-data information for the given File.  The
     * last modified time and size of the File are read when this object is
     * created and each time it is updated.
     *
     * @param pFile File object backing access to meta-data stored within this
     * object.
     * @param pFileHeader Global file header parsed from start of PCAP file.
     * @param pnPacketCount Non-negative count of number of packets in the file.
     * @param pEarliestPacket Packet parsed from PCAP file with earliest timestamp
     * @param pLatestPacket Packet parsed from PCAP file with latest timestamp
     */
    public PCAPFileMetaDataImpl(File pFile, PCAPFileHeaderInfo pFileHeader,
      long pnPacketCount, PCAPPacketHeaderInfo pEarliestPacket, PCAPPacketHeaderInfo pLatestPacket){
        file = ArgumentTool.nonNullArgument(pFile, "pFile");
        // All arguments are validated in update(), so the constructor has the same non-null and
        // non-negative rules.
        update(pFileHeader, pnPacketCount, pEarliestPacket, pLatestPacket);
    }

    /**
     * @inheritDoc
     */
    @Override
    public final File getFile() {
        return file;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final long getFileLastModified() {
        return lastModified;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final long getFileSize() {
        return fileSize;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final PCAPFileHeaderInfo getFileHeader() {
        return fileHeader;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final long getPacketCount() {
        return packetCount;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final PCAPPacketHeaderInfo getEarliestPacketHeader() {
        return earliestPacketHeader;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final PCAPPacketHeaderInfo getLatestPacketHeader() {
        return latestPacketHeader;
    }

    /**
     * Updates this object with the given parsed PCAP file information and
     * re-reads the last modified time and size of the file.
     *
     * @param pFileHeader Global header for the PCAP file
     * @param pnPacketCount Non-negative primative declared long count for number
     * of packets in the file
     * @param pEarliestPacket Packet parsed from a PCAP file with the earliest
     * timestamp
     * @param pLatestPacket Packet parsed from a PCAP file with the latest
     * timestamp
     */
    public final void update(PCAPFileHeaderInfo pFileHeader, long pnPacketCount,
      PCAPPacketHeaderInfo pEarliestPacket, PCAPPacketHeaderInfo pLatestPacket){
        //-- preconditions: non-null global PCAP file header
        ArgumentTool.nonNullArgument(pFileHeader, "pFileHeader");
        //-- preconditions: non-negative packet counter for the file
        ArgumentTool.nonNegativeValue(pnPacketCount, "pnPacketCount");
        //-- preconditions: non-null earliest and latest packet headers
        ArgumentTool.nonNullArgument(pEarliestPacket, "pEarliestPacket");
        ArgumentTool.nonNullArgument(pLatestPacket, "pLatestPacket");
        //-- initialize File attributes as of update time
        lastModified = file.lastModified();
        fileSize = file.length();
        //-- initialize remaining fields using given argument list
        fileHeader = pFileHeader;
        packetCount = pnPacketCount;
        earliestPacketHeader = pEarliestPacket;
        latestPacketHeader = pLatestPacket;
    }

}
