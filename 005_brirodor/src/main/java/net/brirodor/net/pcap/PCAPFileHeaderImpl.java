package net.brirodor.net.pcap;

import net.brirodor.util.HashTool;
import net.brirodor.util.StringTool;

/**
 * This class represents the global header of a PCAP file.  All fields,
 * including the magic number, can be changed through the setter methods.
 * This structure is presented here for reference ONLY:
 *
 * typedef struct pcap_file_header {
 *     u_long magic;
 *     u_short version_major;
 *     u_short version_minor;
 *     bpf_int32 thiszone;
 *     bpf_u_int32 sigfigs;
 *     bpf_u_int32 snaplen;
 *     bpf_u_int32 linktype;
 * } pcap_file_header;
 */
public final class PCAPFileHeaderImpl implements
  PCAPFileHeader{

    /**
     * Kept as a long so unsigned 32-bit header values, including both magic numbers, stay
     * positive.
     */
    private long magicNumber;
    private int versionMajor;
    private int versionMinor;
    private int gmtTimeZoneCorrection;
    private long timeStampAccuracy;
    private long maxPacketOctetCount;
    private long dataLinkLayerType;

    /**
     * Static method getting a read-write instance of a file header to represent
     * a non-swapped PCAP file header parsed from a newly opened supported PCAP
     * file.  This method assumes that the PCAP file being read will be using
     * system default timestamp precision and Ethernet frames (the most common
     * configuration) but this can be changed using the various setter methods.
     * GMT timezone correction defaults to 0, maximum packet octet count to
     * 65535, and timestamp accuracy to 0 (i.e. default system
     * default timestamp accuracy).
     *
     * @return Initialized instance which can be accessed to change the global
     * PCAP file header as needed.
     */
    public static PCAPFileHeaderImpl createSupportedInstance(){
        return createSupportedInstance(null, false);
    }

    /**
     * Static method getting a read-write instance of a file header to represent
     * a PCAP file header parsed from a newly opened supported PCAP file.  This
     * method assumes that the PCAP file being read will be using a system
     * default timestamp precision and Ethernet frames (the most common
     * configuration) but this can be changed using the various setter methods.
     * GMT timezone correction defaults to 0, maximum packet octet count to
     * 65535, and timestamp accuracy to 0 (i.e. default system
     * timestamp accuracy).
     *
     * @param pSwapped Flag indicating whether the PCAP file being read is
     * little-endian or big-endian compared to the current system.  If this flag
     * is false then the dump file is non-swapped and the host system's binary
     * encoding format matches that of the PCAP dump file.  If this flag is true
     * then the dump file is swapped and the host system's binary encoding uses
     * a different byte ordering.
     *
     * @return Initialized instance which can be accessed to change the global
     * PCAP file header as needed.
     */
    public static PCAPFileHeaderImpl createSupportedInstance(boolean pSwapped){
        return createSupportedInstance(null, pSwapped);
    }

    /**
     * Static method getting a read-write instance of a file header to represent
     * a non-swapped PCAP file header parsed from a newly opened supported PCAP
     * file.  This method assumes that the PCAP file being read will be using a
     * system default timestamp precision, GMT timezone correction of 0, maximum
     * packet octet count of 65535, and Ethernet frames (the most common
     * configuration) but this can be changed using the various setter methods
     * or by supplying an existing file header instance.
     *
     * @param pFileHeader Parsed file header information from which non-magic
     * number fields should be initialized.
     *
     * @return Initialized instance which can be accessed to change the global
     * PCAP file header as needed.
     */
    public static PCAPFileHeaderImpl createSupportedInstance(PCAPFileHeaderInfo pFileHeader){
        return createSupportedInstance(pFileHeader, false);
    }

    /**
     * Static method getting a read-write instance of a file header to represent
     * a PCAP file header parsed from a newly opened supported PCAP file.  This
     * method assumes that the PCAP file being read will be using Ethernet
     * frames (the most common configuration) but this can be changed using the
     * various setter methods or by supplying an existing file header instance.
     *
     * @param pFileHeader Parsed file header information from which non-magic
     * number fields should be initialized.
     * @param pSwapped Flag indicating whether the PCAP file being read is
     * little-endian or big-endian compared to the current system.  If this flag
     * is false then the dump file is non-swapped and the host system's binary
     * encoding format matches that of the PCAP dump file.  If this flag is true
     * then the dump file is swapped and the host system's binary encoding uses
     * a different byte ordering.
     *
     * @return Initialized instance which can be accessed to change the global
     * PCAP file header as needed.
     */
    public static PCAPFileHeaderImpl createSupportedInstance(PCAPFileHeaderInfo pFileHeader, boolean pSwapped){
        PCAPFileHeaderImpl hdrInfo = new PCAPFileHeaderImpl();
        //-- either set the swapped or non-swapped magic number
        hdrInfo.magicNumber = pSwapped ? MAGIC_NUMBER_SWAPPED : MAGIC_NUMBER;
        //-- configure default version support based on supported version
        hdrInfo.versionMajor = SUPPORTED_VERSION_MAJOR;
        // The version is always set to the supported one, even when a header is passed in, so
        // copied instances always report isSupported() as long as the other fields are valid.
        hdrInfo.versionMinor = SUPPORTED_VERSION_MINOR;
        //-- check if remaining fields should be set from file header passed
        if (pFileHeader != null) {
            //-- set remaining fields from file header info passed in
            hdrInfo.maxPacketOctetCount = pFileHeader.getMaxPacketOctetCount();
            hdrInfo.dataLinkLayerType = pFileHeader.getDataLinkLayerType();
            hdrInfo.gmtTimeZoneCorrection = pFileHeader.getGMTTimeZoneCorrection();
            hdrInfo.timeStampAccuracy = pFileHeader.getTimeStampAccuracy();
        }
        else {
            //-- set remainig fields to their default values for supported version
            hdrInfo.maxPacketOctetCount = DEFAULT_MAX_PACKET_OCTET_COUNT;
            hdrInfo.dataLinkLayerType = DEFAULT_DATA_LINK_LAYER_TYPE;
            hdrInfo.gmtTimeZoneCorrection = DEFAULT_GMT_TIME_ZONE_CORRECTION;
            hdrInfo.timeStampAccuracy = DEFAULT_TIME_STAMP_ACCURACY;
        }
        return hdrInfo;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final long getMagicNumber() {
        return magicNumber;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final void setMagicNumber(long pValue) {
        magicNumber = pValue;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final int getVersionMajor() {
        return versionMajor;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final void setVersionMajor(int pValue) {
        versionMajor = pValue;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final int getVersionMinor() {
        return versionMinor;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final void setVersionMinor(int pValue) {
        versionMinor = pValue;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final int getGMTTimeZoneCorrection() {
        return gmtTimeZoneCorrection;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final void setGMTTimeZoneCorrection(int pValue) {
        gmtTimeZoneCorrection = pValue;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final long getTimeStampAccuracy() {
        return timeStampAccuracy;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final void setTimeStampAccuracy(long pValue) {
        timeStampAccuracy = pValue;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final long getMaxPacketOctetCount() {
        return maxPacketOctetCount;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final void setMaxPacketOctetCount(long pValue) {
        maxPacketOctetCount = pValue;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final long getDataLinkLayerType() {
        return dataLinkLayerType;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final void setDataLinkLayerType(long pValue) {
        dataLinkLayerType = pValue;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final boolean isSwapped() {
        // Any magic number other than the swapped constant, including an invalid one, reports not
        // swapped.
        return (magicNumber == MAGIC_NUMBER_SWAPPED);
    }

    /**
     * Sets the swapped flag of this PCAP file header by setting the matching
     * magic number.
     *
     * @param pSwapped Flag indicating that the PCAP file is swapped
     */
    public final void setSwapped(boolean pSwapped) {
        // Overwrites any existing magic number, including an invalid one, with one of the two
        // valid constants.
        magicNumber = (pSwapped ? MAGIC_NUMBER_SWAPPED : MAGIC_NUMBER);
    }

    /**
     * @inheritDoc
     */
    @Override
    public final boolean isValid() {
        //-- check magic number is valid and fields contain valid values
        return (((magicNumber == MAGIC_NUMBER) || (magicNumber == MAGIC_NUMBER_SWAPPED)) //
                && ((0 < versionMajor) && (versionMajor <= 65535)) //
                && ((0 < versionMinor) && (versionMinor <= 65535)) //
                && ((0 <= timeStampAccuracy) && (timeStampAccuracy <= 0xFFFFFFFFL)) //
                && ((0 < maxPacketOctetCount) && (maxPacketOctetCount <= 0xFFFFFFFFL)) //
                && ((0 <= dataLinkLayerType) && (dataLinkLayerType <= 0xFFFFFFFFL)));
    }

    /**
     * @inheritDoc
     */
    @Override
    public final boolean isSupported() {
        //-- check that version match the supported version above
        return (isValid() && ((versionMajor == SUPPORTED_VERSION_MAJOR) && (versionMinor == SUPPORTED_VERSION_MINOR)));
    }

    /**
     * @inheritDoc
     */
    @Override
    public final boolean equals(Object pOther) {
        if (pOther == this) {
            return true;
        }
        else if ((pOther == null) || (getClass() != pOther.getClass())) {
            return false;
        }
        return isEqual(pOther);
    }

    //-- protected method to encapsulate value equality testing
    protected boolean isEqual(Object pOther){
        // Only called from equals after the class check, so the cast cannot fail there.
        PCAPFileHeaderImpl otherInfo = (PCAPFileHeaderImpl)pOther;
        return ((magicNumber == otherInfo.magicNumber)
                && (versionMajor == otherInfo.versionMajor)
                && (versionMinor == otherInfo.versionMinor)
                && (gmtTimeZoneCorrection == otherInfo.gmtTimeZoneCorrection)
                && (timeStampAccuracy == otherInfo.timeStampAccuracy)
                && (maxPacketOctetCount == otherInfo.maxPacketOctetCount)
                && (dataLinkLayerType == otherInfo.dataLinkLayerType));
    }

    /**
     * @inheritDoc
     */
    @Override
    public final int hashCode() {
        // The class hash is combined in so that the hash follows the same exact-class rule as
        // equals.
        return HashTool.combine(getClass().hashCode(), computeHashCode());
    }

    //-- protected method to encapsulate hash code computation
    protected int computeHashCode(){
        return HashTool.combine(new int[]{
            HashTool.compute(magicNumber),
  HashTool.compute(versionMajor),
  HashTool.compute(versionMinor),
  HashTool.compute(gmtTimeZoneCorrection),
  HashTool.compute(timeStampAccuracy),
  HashTool.compute(maxPacketOctetCount),
  HashTool.compute(dataLinkLayerType)
        });
    }

    /**
     * @inheritDoc
     */
    @Override
    public String toString(){
        final StringBuffer buffer = new StringBuffer();
        buffer.append("PCAP-");
        buffer.append(versionMajor);
        buffer.append('.');
        buffer.append(versionMinor);
        buffer.append("(magic=");
        // Written as 8 hex digits, twice the 4-byte magic length, so leading zeros are kept.
        buffer.append(StringTool.toHexString(magicNumber, MAGIC_NUMBER_LENGTH * 2));
        buffer.append(", tz=");
        buffer.append(gmtTimeZoneCorrection);
        buffer.append(", mnSigfigs=");
        buffer.append(timeStampAccuracy);
        buffer.append(", mnSnaplen=");
        buffer.append(maxPacketOctetCount);
        buffer.append(", mnNetwork=");
        buffer.append(dataLinkLayerType);
        buffer.append(')');
        return buffer.toString();
    }

}
