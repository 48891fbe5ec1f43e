/*
 * Declares eleven independent boolean switches, each as an is/set pair, that choose which parts of
 * a packet dump are produced. The implementation in this package stores each switch as a boolean
 * property under its own string key.
 */
package net.brirodor.net.pcap;

public interface PCAPDumpConfig {

	boolean isDumpPacketIndex();
	void setDumpPacketIndex(boolean pDumpPacketIndex);

	boolean isDumpPacketTime();
	void setDumpPacketTime(boolean pDumpPacketTime);

	/**
	 * This switch is separate from the plain packet-time switch above, and the two can be set
	 * independently.
	 */
	boolean isDumpPacketTimePCAP();
	void setDumpPacketTimePCAP(boolean pDumpPacketTimePCAP);

	boolean isDumpPacketCRC();
	void setDumpPacketCRC(boolean pDumpPacketCRC);

	boolean isDumpEthernetMAC();
	void setDumpEthernetMAC(boolean pDumpEthernetMAC);

	boolean isDumpIPAddress();
	void setDumpIPAddress(boolean pDumpIPAddress);

	boolean isDumpIPProtocol();
	void setDumpIPProtocol(boolean pDumpIPProtocol);

	boolean isDumpOctetCount();
	void setDumpOctetCount(boolean pDumpOctetCount);

	boolean isDumpPacketContent();
	void setDumpPacketContent(boolean pDumpPacketContent);

	boolean isDumpSwapped();
	void setDumpSwapped(boolean pDumpSwapped);

	boolean isDumpTotals();
	void setDumpTotals(boolean pDumpTotals);

}
