package net.brirodor.net.sntp;

/**
 * <p>
 * A class to hold common constants for the SNTP protocol.
 * </p>
 * 
 */
public final class SntpProtocol {

	// **************************************************
	// *** constants
	// **************************************************

	/**
	 * The port on which SNTP is usually run.
	 **/
	public static final int PORT = 123;

	// **************************************************
	// *** constructors
	// **************************************************

	/**
	 * Not instantiable.
	 */
	private SntpProtocol() {
		// nothing to do
	}
}
