package net.brirodor.net.pcap;

import java.text.ParseException;
import java.util.Date;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketData;
import net.brirodor.packet.support.PacketFilterBase;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.ComparisonOperator;
import net.brirodor.util.DateTool;
import net.brirodor.util.IllegalFormatException;

/**
 * Compares the PCAP time stamp of a packet with a given point in time; packets without PCAP data
 * are rejected.
 */
public abstract class PCAPPacketFilterTimeBase extends PacketFilterBase {
	//
	// Private Constants
	//
	/** Forms of the time text, tried in order; without a zone the local time zone applies. */
	private static final String[] TIME_PATTERNS = {
		"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"
	};
	//
	// Private Fields
	//
	private final ComparisonOperator operator;
	/**
	 * Compared with each packet's PCAP time stamp, in Java milliseconds.
	 */
	private final long bound;
	//
	// Non-public Constructors
	//
	/**
	 * Creates the filter for a time such as "2024-05-01T10:00:00+02:00" or "2024-05-01 10:00:00".
	 */
	protected PCAPPacketFilterTimeBase(final ComparisonOperator pOperator, final String pTime) {
		this(pOperator, parseTime(ArgumentTool.nonNullArgument(pTime, "pTime")));
	}


	protected PCAPPacketFilterTimeBase(final ComparisonOperator pOperator, final Date pDate) {
		operator = ArgumentTool.nonNullArgument(pOperator, "pOperator");
		// Only the millisecond value is kept, so later changes to pDate do not move the bound.
		bound = ArgumentTool.nonNullArgument(pDate, "pDate").getTime();
	}


	/**
	 * Accepts the packet if "packet time OP bound" holds, in Java milliseconds.
	 */
	@Override
	protected final boolean isAcceptable(final Packet pPacket) {
		final PacketData lData = pPacket.getData();
		// Packets whose data is not PCAP data fail the filter, whatever the operator.
		return (lData instanceof PCAPPacketData)
			&& operator.isTrue(((PCAPPacketData) lData).getPacketHeader().getTimeStampJavaMillis(), bound);
	}


	@Override
	public final String toString() {
		// Shown in the first pattern, to the second, with the zone offset, a form the String
		// constructor reads back.
		return "time " + operator + " " + DateTool.format(TIME_PATTERNS[0], bound);
	}


	private static Date parseTime(final String pTime) {
		try {
			return DateTool.parseLax(pTime, TIME_PATTERNS);
		} catch (final ParseException e) {
			// The checked ParseException is rethrown with the text that failed, so a bad time
			// fails the constructor.
			throw new IllegalFormatException("invalid time '" + pTime + "'", e);
		}
	}
}
