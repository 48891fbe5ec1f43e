/*
 * Adds setters to the read-only header view, for code that builds or rewrites packet records.
 */
package net.brirodor.net.pcap;

public interface PCAPPacketHeader extends PCAPPacketHeaderInfo {

    void setTimeStampSeconds(long pTimeStampSeconds);
    void setTimeStampMicroSeconds(long pTimeStampMicroSeconds);
    void setTimeStampJavaMillis(long pTimeStampJavaMillis);

    void setIncludedOctetCount(long pIncludedOctetCount);
    void setOriginalOctetCount(long pOriginalOctetCount);

}
