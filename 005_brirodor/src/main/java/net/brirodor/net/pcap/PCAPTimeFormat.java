package net.brirodor.net.pcap;

/**
 * Enumeration of different formatting styles that can be used to print PCAP
 * timestamps.
 */
public enum PCAPTimeFormat {

	/**
	 * Format as date and time.
	 */
	DATE_AND_TIME,

	/**
	 * Format as time of day only.
	 */
	TIME_OF_DAY,

	/**
	 * Format the time as raw seconds.
	 */
	SECONDS;

	/**
	 * Enum constants are serialized by name, so this value does not affect serialization.
	 */
	private static final long serialVersionUID = -2744330788161021764L;

}
