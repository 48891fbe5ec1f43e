package net.brirodor.net.pcap;

/**
 * This interface extends PCAPFileHeaderInfo to add mutator methods for the
 * global file header fields.  This interface is typically used to create and
 * manipulate updatable file header information.  Methods accepting instances
 * of this interface will be able to update the fields in the file header
 * passed in as an argument.
 *
 * This interface is mutable.
 *
 * @see PCAPPacketHeaderInfo
 * @see PCAPFileHeaderInfo
 */
public interface PCAPFileHeader extends
  PCAPFileHeaderInfo{

    /**
     * Sets the value of the magic number for this PCAP global file header.
     *
     * @param pValue Magic number from PCAP global file header.
     */
    void setMagicNumber(long pValue);

    /**
     * Sets the value of the major version number parsed from the PCAP global
     * header of the file being read.
     *
     * @param pValue Major version number parsed from the PCAP global file
     * header.
     */
    void setVersionMajor(int pValue);

    /**
     * Sets the value of the minor version number parsed from the PCAP global
     * header of the file being read.
     *
     * @param pValue Minor version number parsed from the PCAP global file
     * header.
     */
    void setVersionMinor(int pValue);

    /**
     * Sets the value of the time zone correction to get GMT time zone offset
     * as parsed from the PCAP global header of the file being read.
     *
     * @param pValue Global time zone offset parsed from the PCAP file header.
     */
    void setGMTTimeZoneCorrection(int pValue);

    /**
     * Sets the timestamp accuracy for the file as parsed from the PCAP global
     * header of the file being read.
     *
     * @param pValue File timestamp accuracy as parsed from the PCAP global file
     * header.
     */
    void setTimeStampAccuracy(long pValue);

    /**
     * Sets the maximum packet octet count for the file as parsed from the PCAP
     * global header of the file being read.
     *
     * @param pValue Maximum packet octet count as parsed from the PCAP global
     * file header.
     */
    void setMaxPacketOctetCount(long pValue);

    /**
     * Sets the value of the data link layer type for this PCAP file as
     * parsed from the PCAP global header.
     *
     * @param pValue Data link layer type as parsed from the PCAP global file
     * header.
     */
    void setDataLinkLayerType(long pValue);

}
