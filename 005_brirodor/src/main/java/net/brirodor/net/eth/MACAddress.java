package net.brirodor.net.eth;

/** Interface to an Ethernet MAC address.
 */
public interface MACAddress extends Comparable<MACAddress>
{
	/** Minimum possible MAC address's numeric value. */
	long MIN_POSSIBLE_MAC_ADDRESS_VALUE = 0x000000000000L;
	
	/** String representation of minimum possible MAC address. */
	String MIN_POSSIBLE_MAC_ADDRESS_STRING = "00:00:00:00:00:00";
	
	
	/** Maximum possible MAC address's value. */
	long MAX_POSSIBLE_MAC_ADDRESS_VALUE = 0xffffffffffffL;
	
	/** String representation of maximum possible MAC address. */
	String MAX_POSSIBLE_MAC_ADDRESS_STRING = "FF:FF:FF:FF:FF:FF";
	
	
	/** Default address' numeric value (default is smallest possible address). */
	long DEFAULT_MAC_ADDRESS_VALUE = MIN_POSSIBLE_MAC_ADDRESS_VALUE;
	
	/** Default address' string representation (default is smallest possible address). */
	String DEFAULT_MAC_ADDRESS_STRING = MIN_POSSIBLE_MAC_ADDRESS_STRING;
	
	
	
	/** Convert address to array of bytes.
	 * 
	 * <p>The byte ordering is as expected; aka network order; aka big endian.
	 * 
	 * @return newly allocated byte array convertion of the address's numeric value.
	 */
	byte[] toByteArray();




	/** Query numeric value of address.
	 * 
	 * @return {@code long} containing address number.
	 */
	long toLong();
	
	
	
	
	/** Convert address to string representation.
	 * 
	 * @return readable text representation of address.
	 */
	@Override
	String toString();
}
