package net.brirodor.net.pcap;

import java.util.Date;

import net.brirodor.util.ComparisonOperator;

/**
 * Accepts only packets that are not after the given (upper) point in time.
 */
public final class PCAPPacketFilterAcceptNotAfter extends PCAPPacketFilterTimeBase {
	//
	// Non-public Constructors
	//
	protected PCAPPacketFilterAcceptNotAfter(final String pTime) {
		// SMALLER_EQUAL includes packets at exactly the given time.
		super(ComparisonOperator.SMALLER_EQUAL, pTime);
	}
	
	
	protected PCAPPacketFilterAcceptNotAfter(final Date pDate) {
    	super(ComparisonOperator.SMALLER_EQUAL, pDate);
    }
}
