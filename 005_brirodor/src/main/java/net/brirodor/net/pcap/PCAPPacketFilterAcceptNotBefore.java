package net.brirodor.net.pcap;

import java.util.Date;

import net.brirodor.util.ComparisonOperator;

/**
 * Accepts only packets that are not before the given (lower) point in time.
 */
public final class PCAPPacketFilterAcceptNotBefore extends PCAPPacketFilterTimeBase {
	//
	// Non-public Constructors
	//
    protected PCAPPacketFilterAcceptNotBefore(final String pTime) {
    	// GREATER_EQUAL includes packets at exactly the given time.
    	super(ComparisonOperator.GREATER_EQUAL, pTime);
    }

    protected PCAPPacketFilterAcceptNotBefore(final Date pDate) {
    	super(ComparisonOperator.GREATER_EQUAL, pDate);
    }
}
