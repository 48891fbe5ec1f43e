package net.brirodor.net.pcap;

import net.brirodor.config.ConfigHolderBase;
import net.brirodor.util.DuplicateTool;

/**
 * Stores each switch as a boolean property in ConfigHolderBase under the matching string
 * identifier; those identifiers must stay stable since they name stored properties.
 */
public final class PCAPDumpConfigImpl
		extends ConfigHolderBase
		implements PCAPDumpConfig {

	// ========================================================================
	// STATIC CONSTANTS
	// ------------------------------------------------------------------------
	
	/**
	 * Identifier of the {@link #isDumpPacketIndex() "dump packet index"} property.<br/>
	 * Value: {@value}
	 */
	public static final String DUMP_PACKET_INDEX = "dump-packet-index";
	/**
	 * Identifier of the {@link #isDumpPacketTime() "dump packet time"} property.<br/>
	 * Value: {@value}
	 */
	public static final String DUMP_PACKET_TIME = "dump-packet-time";
	/**
	 * Identifier of the {@link #isDumpPacketTimePCAP() "dump packet time PCAP"} property.<br/>
	 * Value: {@value}
	 */
	public static final String DUMP_PACKET_TIME_PCAP = "dump-packet-time-pcap";
	/**
	 * Identifier of the {@link #isDumpPacketCRC() "dump packet CRC"} property.<br/>
	 * Value: {@value}
	 */
	public static final String DUMP_PACKET_CRC = "dump-packet-crc";
	/**
	 * Identifier of the {@link #isDumpEthernetMAC() "dump Ethernet MAC"} property.<br/>
	 * Value: {@value}
	 */
	public static final String DUMP_ETHERNET_MAC = "dump-ethernet-mac";
	/**
	 * Identifier of the {@link #isDumpIPAddress() "dump IP address"} property.<br/>
	 * Value: {@value}
	 */
	public static final String DUMP_IP_ADDRESS = "dump-ip-address";
	/**
	 * Identifier of the {@link #isDumpIPProtocol() "dump IP protocol"} property.<br/>
	 * Value: {@value}
	 */
	public static final String DUMP_IP_PROTOCOL = "dump-ip-protocol";
	/**
	 * Identifier of the {@link #isDumpOctetCount() "dump octet count"} property.<br/>
	 * Value: {@value}
	 */
	public static final String DUMP_OCTET_COUNT = "dump-octet-count";
	/**
	 * Identifier of the {@link #isDumpPacketContent() "dump packet content"} property.<br/>
	 * Value: {@value}
	 */
	public static final String DUMP_PACKET_CONTENT = "dump-packet-content";
	/**
	 * Identifier of the {@link #isDumpSwapped() "dump swapped"} property.<br/>
	 * Value: {@value}
	 */
	public static final String DUMP_SWAPPED = "dump-swapped";
	/**
	 * Identifier of the {@link #isDumpTotals() "dump totals"} property.<br/>
	 * Value: {@value}
	 */
	public static final String DUMP_TOTALS = "dump-totals";
	
	/**
	 * Kept fixed so serialized instances stay readable as long as the stored fields are
	 * compatible.
	 */
	private static final long serialVersionUID = -4840580039886539510L;
	
	// ========================================================================
	// CONSTRUCTION / INITIALIZATION / DESTRUCTION
	// ------------------------------------------------------------------------
	
	public PCAPDumpConfigImpl() {
		// Passes its own class to the base, which uses it to set up the property set for this
		// type.
		super(PCAPDumpConfigImpl.class);
	}
	
	/**
	 * Copy constructor used by duplicate; the base class does the copying of property values.
	 */
	public PCAPDumpConfigImpl(PCAPDumpConfigImpl pOriginal) {
		super(pOriginal);
	}

	// ========================================================================
	// PUBLIC INSTANCE METHODS
	// ------------------------------------------------------------------------
	
	/**
	 * Returns a copy of this object.
	 * @return copy
	 */
	@Override
	public PCAPDumpConfigImpl duplicate() {
		// The new copy is passed through DuplicateTool.checkDuplicated together with the original
		// before it is returned.
		return (DuplicateTool.checkDuplicated(this, new PCAPDumpConfigImpl(this)));
	}
	
	@Override
	public final boolean isDumpPacketIndex() {
		// Every getter reads through the base class by its identifier, so a value set via the base
		// under the same key is seen here too.
		return (getBoolean(DUMP_PACKET_INDEX));
	}

	@Override
	public final void setDumpPacketIndex(boolean pDumpPacketIndex) {
		setBoolean(DUMP_PACKET_INDEX, pDumpPacketIndex);
	}

	@Override
	public final boolean isDumpPacketTime() {
		return (getBoolean(DUMP_PACKET_TIME));
	}

	@Override
	public final void setDumpPacketTime(boolean pDumpPacketTime) {
		setBoolean(DUMP_PACKET_TIME, pDumpPacketTime);
	}

	@Override
	public final boolean isDumpPacketTimePCAP() {
		return (getBoolean(DUMP_PACKET_TIME_PCAP));
	}

	@Override
	public final void setDumpPacketTimePCAP(boolean pDumpPacketTimePCAP) {
		setBoolean(DUMP_PACKET_TIME_PCAP, pDumpPacketTimePCAP);
	}

	@Override
	public final boolean isDumpPacketCRC() {
		return (getBoolean(DUMP_PACKET_CRC));
	}

	@Override
	public final void setDumpPacketCRC(boolean pDumpPacketCRC) {
		setBoolean(DUMP_PACKET_CRC, pDumpPacketCRC);
	}

	@Override
	public final boolean isDumpEthernetMAC() {
		return (getBoolean(DUMP_ETHERNET_MAC));
	}

	@Override
	public final void setDumpEthernetMAC(boolean pDumpEthernetMAC) {
		setBoolean(DUMP_ETHERNET_MAC, pDumpEthernetMAC);
	}

	@Override
	public final boolean isDumpIPAddress() {
		return (getBoolean(DUMP_IP_ADDRESS));
	}

	@Override
	public final void setDumpIPAddress(boolean pDumpIPAddress) {
		setBoolean(DUMP_IP_ADDRESS, pDumpIPAddress);
	}

	@Override
	public final boolean isDumpIPProtocol() {
		return (getBoolean(DUMP_IP_PROTOCOL));
	}

	@Override
	public final void setDumpIPProtocol(boolean pDumpIPProtocol) {
		setBoolean(DUMP_IP_PROTOCOL, pDumpIPProtocol);
	}

	@Override
	public final boolean isDumpOctetCount() {
		return (getBoolean(DUMP_OCTET_COUNT));
	}

	@Override
	public final void setDumpOctetCount(boolean pDumpOctetCount) {
		setBoolean(DUMP_OCTET_COUNT, pDumpOctetCount);
	}

	@Override
	public final boolean isDumpPacketContent() {
		return (getBoolean(DUMP_PACKET_CONTENT));
	}

	@Override
	public final void setDumpPacketContent(boolean pDumpPacketContent) {
		setBoolean(DUMP_PACKET_CONTENT, pDumpPacketContent);
	}

	@Override
	public final boolean isDumpSwapped() {
		return (getBoolean(DUMP_SWAPPED));
	}

	@Override
	public final void setDumpSwapped(boolean pDumpSwapped) {
		setBoolean(DUMP_SWAPPED, pDumpSwapped);
	}

	@Override
	public final boolean isDumpTotals() {
		return (getBoolean(DUMP_TOTALS));
	}

	@Override
	public final void setDumpTotals(boolean pDumpTotals) {
		setBoolean(DUMP_TOTALS, pDumpTotals);
	}
	
}
