/*
 * Read-only view of a PCAP packet record header: timestamp in several forms, octet counts,
 * validity and ordering checks, and the owning file header.
 */
package net.brirodor.net.pcap;

public interface PCAPPacketHeaderInfo {

    /**
     * Length in octets of a packet record header. PCAPPacketSinkMultiFile adds it to a packet's
     * size when reserving file space.
     */
    int FULL_HEADER_LENGTH = 16;

    PCAPFileHeaderInfo getFileHeader();

    long getTimeStampSeconds();
    long getTimeStampMicroSeconds();
    long getTimeStampJavaMillis();

    String getTimeStamp(PCAPTimeFormat pFormat);

    long getIncludedOctetCount();
    long getOriginalOctetCount();

    boolean isTruncated();

    boolean isValid();

    boolean isBefore(PCAPPacketHeaderInfo pOther);

}
