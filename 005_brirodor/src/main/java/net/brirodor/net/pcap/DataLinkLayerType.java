/*
 * Collects the numeric link-layer header type codes used by pcap captures as long constants in a
 * class that cannot be instantiated. The values are not contiguous: they run 0 to 19, then 50 and
 * 51, then 104 up to 164 with gaps, and the code 104 can be reached under two names.
 */
package net.brirodor.net.pcap;

/**
 * 
 * @see <a target="_blank" href="http://www.tcpdump.org/linktypes.html"
 * >http://www.tcpdump.org/linktypes.html "Link-Layer Header Types"</a>
 * @see <a target="_blank" href="http://www.tcpdump.org/linktypes/LINKTYPE_CHDLC.html"
 * >http://www.tcpdump.org/linktypes/LINKTYPE_CHDLC.html "CHDLC"</a>
 */
public final class DataLinkLayerType {

	/**
	 * First block: codes 0 through 19, one per line, with no gaps.
	 */
	public static final long DLT_NULL = 0;
	public static final long DLT_EN10MB = 1;
	public static final long DLT_EN3MB = 2;
	public static final long DLT_AX25 = 3;
	public static final long DLT_PRONET = 4;
	public static final long DLT_CHAOS = 5;
	public static final long DLT_IEEE802 = 6;
	public static final long DLT_ARCNET = 7;
	public static final long DLT_SLIP = 8;
	public static final long DLT_PPP = 9;
	public static final long DLT_FDDI = 10;
	public static final long DLT_ATM_RFC1483 = 11;
	public static final long DLT_RAW = 12;
	public static final long DLT_ENC_BSDOS = 13;
	public static final long DLT_RAW_BSDOS = 14;
	public static final long DLT_SLIP_BSDOS = 15;
	public static final long DLT_PPP_BSDOS = 16;
	public static final long DLT_OLD_PFLOG = 17;
	public static final long DLT_PFSYNC = 18;
	public static final long DLT_ATM_CLIP = 19;
	
	/**
	 * Codes 20 to 49 are not defined here, so the next block holds only 50 and 51.
	 */
	public static final long DLT_PPP_SERIAL = 50;
	public static final long DLT_PPP_ETHER = 51;
	
	/**
	 * Nothing from 52 to 103 is defined. 104 starts the upper range, and the alias below shares
	 * it, so both names compare equal.
	 */
	public static final long DLT_C_HDLC = 104;
	
	/** Alias for {@link #DLT_C_HDLC}, with a different name. */
	public static final long DLT_CHDLC = DLT_C_HDLC;
	
	/**
	 * 106 is skipped, so DLT_FRELAY is 107, not 106.
	 */
	public static final long DLT_IEEE802_11 = 105;
	public static final long DLT_FRELAY = 107;
	public static final long DLT_LOOP = 108;
	
	public static final long DLT_ENC = 109;
	
	/**
	 * 110 to 112 are skipped before the run of 113 to 123.
	 */
	public static final long DLT_LINUX_SLL = 113;
	public static final long DLT_LTALK = 114;
	public static final long DLT_ECONET = 115;
	public static final long DLT_IPFILTER = 116;
	public static final long DLT_PFLOG = 117;
	public static final long DLT_CISCO_IOS = 118;
	public static final long DLT_PRISM_HEADER = 119;
	public static final long DLT_AIRONET_HEADER = 120;
	public static final long DLT_HHDLC = 121;
	public static final long DLT_IP_OVER_FC = 122;
	public static final long DLT_SUNATM = 123;
	
	public static final long DLT_RIO = 124;
	public static final long DLT_PCI_EXP = 125;
	public static final long DLT_AURORA = 126;
	
	public static final long DLT_IEEE802_11_RADIO = 127;
	
	public static final long DLT_TZSP = 128;
	
	public static final long DLT_ARCNET_LINUX = 129;
	
	public static final long DLT_JUNIPER_MLPPP = 130;
	public static final long DLT_JUNIPER_MLFR = 131;
	public static final long DLT_JUNIPER_ES = 132;
	public static final long DLT_JUNIPER_GGSN = 133;
	public static final long DLT_JUNIPER_MFR = 134;
	public static final long DLT_JUNIPER_ATM2 = 135;
	public static final long DLT_JUNIPER_SERVICES = 136;
	public static final long DLT_JUNIPER_ATM1 = 137;
	
	/**
	 * 139 to 142 are not defined, so after 138 the next code is 143.
	 */
	public static final long DLT_APPLE_IP_OVER_IEEE1394 = 138;
	
	public static final long DLT_DOCSIS = 143;
	
	public static final long DLT_LINUX_IRDA = 144;
	
	public static final long DLT_IBM_SP = 145;
	public static final long DLT_IBM_SN = 146;
	
	/**
	 * Sixteen consecutive codes, 147 through 162. The n in DLT_USERn equals the value minus 147;
	 * for example, DLT_USER9 is 156.
	 */
	public static final long DLT_USER0 = 147;
	public static final long DLT_USER1 = 148;
	public static final long DLT_USER2 = 149;
	public static final long DLT_USER3 = 150;
	public static final long DLT_USER4 = 151;
	public static final long DLT_USER5 = 152;
	public static final long DLT_USER6 = 153;
	public static final long DLT_USER7 = 154;
	public static final long DLT_USER8 = 155;
	public static final long DLT_USER9 = 156;
	public static final long DLT_USER10 = 157;
	public static final long DLT_USER11 = 158;
	public static final long DLT_USER12 = 159;
	public static final long DLT_USER13 = 160;
	public static final long DLT_USER14 = 161;
	public static final long DLT_USER15 = 162;
	
	public static final long DLT_IEEE802_11_RADIO_AVS = 163;
	
	/**
	 * 164 is the highest code defined in this class, so any larger value matches no constant here.
	 */
	public static final long DLT_JUNIPER_MONITOR = 164;

	/**
	 * The private constructor keeps this constants-only class from being instantiated.
	 */
	private DataLinkLayerType() {}

}
