package net.brirodor.net.pcap;

/**
 * This interface abstracts the global PCAP header parsed from a PCAP file.  This
 * header has the following representation (showing the length, type and
 * naming for each field but NOT the byte order transformation):
 *
 * struct pcap_file_header {
 *     bpf_u_int32 magic;
 *     u_short version_major;
 *     u_short version_minor;
 *     bpf_int32 thiszone;
 *     bpf_u_int32 sigfigs;
 *     bpf_u_int32 snaplen;
 *     bpf_u_int32 linktype;
 * };
 */
public interface PCAPFileHeaderInfo{

    /**
     * Fixed length of the magic number parsed at the start of each file.  To
     * determine the byte order the magic number must be parsed first.
     */
    static final int MAGIC_NUMBER_LENGTH = 4;

    /**
     * Fixed length of the header parsed from the global header of this PCAP
     * file.  Every PCAP file should have a global header.  If there are less
     * number of available bytes then its not a valid PCAP file.
     */
    static final int FULL_HEADER_LENGTH = 24;

    /**
     * Fixed magic number value parsed at the start of the global PCAP file
     * header.  If this value matches then the file is in non-swapped native byte
     * order.
     */
    static final long MAGIC_NUMBER = 0xa1b2c3d4L;

    /**
     * Fixed magic number value parsed at the start of the global PCAP file
     * header when using swapped byte order.  If this value matches then the
     * file is in swapped native byte order.
     */
    static final long MAGIC_NUMBER_SWAPPED = 0xd4c3b2a1L;

    /**
     * CONFIGURED major version supported only through modification of this
     * constant and recompiling.
     */
    static final int SUPPORTED_VERSION_MAJOR = 2;

    /**
     * CONFIGURED minor version supported only through modification of this
     * constant and recompiling.
     */
    static final int SUPPORTED_VERSION_MINOR = 4;

    /**
     * CONFIGURED default GMT timezone correction supported only through
     * modification of this constant and recompiling.
     */
    static final int DEFAULT_GMT_TIME_ZONE_CORRECTION = 0;

    /**
     * CONFIGURED default timestamp accuracy supported only through
     * modification of this constant and recompiling.
     */
    static final long DEFAULT_TIME_STAMP_ACCURACY = 0L;

    /**
     * CONFIGURED default maximum packet octet count supported only through
     * modification of this constant and recompiling.
     */
    static final long DEFAULT_MAX_PACKET_OCTET_COUNT = 65535L;

    /**
     * CONFIGURED default data link layer type (i.e. Ethernet) supported only
     * through modification of this constant and recompiling.
     */
    static final long DEFAULT_DATA_LINK_LAYER_TYPE = 1L;

    /**
     * Gets the value of the magic number from the PCAP global file header.
     *
     * @return Parsed magic number (always absolutely positive).
     */
    long getMagicNumber();

    /**
     * Gets the value of the major version number parsed from the PCAP global
     * header of the file being read.
     *
     * @return Parsed major version number (always absolutely positive).
     */
    int getVersionMajor();

    /**
     * Gets the value of the minor version number parsed from the PCAP global
     * header of the file being read.
     *
     * @return Parsed minor version number (always absolutely positive).
     */
    int getVersionMinor();

    /**
     * Gets the value of the time zone correction to get GMT time zone offset
     * as parsed from the PCAP global header of the file being read.
     *
     * @return Parsed global time zone offset.
     */
    int getGMTTimeZoneCorrection();

    /**
     * Gets the timestamp accuracy for the file as parsed from the PCAP global
     * header of the file being read.
     *
     * @return Parsed file timestamp accuracy.
     */
    long getTimeStampAccuracy();

    /**
     * Gets the maximum packet octet count for the file as parsed from the PCAP
     * global header of the file being read.
     *
     * @return Parsed maximum packet octet count.
     */
    long getMaxPacketOctetCount();

    /**
     * Gets the value of the data link layer type for this PCAP file as
     * parsed from the PCAP global header.
     *
     * @return Parsed data link type.
     */
    long getDataLinkLayerType();

    /**
     * Checks the magic number member variable to see whether it indicates that
     * the enclosing PCAP dump file is non-swapped or swapped.  If the magic
     * number indicates swapped byte order then this method will return true.
     *
     * @return true if the PCAP dump is swapped, false otherwise.
     */
    boolean isSwapped();

    /**
     * Checks whether the member variables of this file header instance have
     * values allowed by the PCAP specification.  This method only checks to
     * ensure that magic number field is valid and that values are within their
     * possible ranges.  The following table shows the range of each field:
     *
     * Field | Minimum (Inclusive) | Maximum (Inclusive)
     * ========================================================================
     * magic | 0xa1b2c3d4 or 0xd4c3b2a1
     * ------------------------------------------------------------------------
     * version_major | 1 | 65535
     * ------------------------------------------------------------------------
     * version_minor | 1 | 65535
     * ------------------------------------------------------------------------
     * sigfigs | 0 | 4294967295
     * ------------------------------------------------------------------------
     * snaplen | 1 | 4294967295
     * ------------------------------------------------------------------------
     * linktype | 0 | 4294967295
     * ========================================================================
     *
     * @return  true if each field of this global header has a valid value
     * within its possible range.
     */
    boolean isValid();

    /**
     * Checks whether the version of file represented by this file header is
     * supported by the packet parser.  Compression formats and unrecognized
     * file signatures will be flagged as not supported.  PCAP files with
     * valid headers but differing versions will also be flagged as not
     * supported.  This method relies on the <code>isValid</code> method to
     * determine whether this file has a valid global header.
     *
     * @return true if each field contains a valid value within its possible
     * range and the version of this header matches that supported by this
     * software package.
     */
    boolean isSupported();

}
