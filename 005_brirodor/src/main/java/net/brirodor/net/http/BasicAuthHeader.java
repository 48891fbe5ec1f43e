package net.brirodor.net.http;

import net.brirodor.util.Base64Tool;

/**
 * Utility methods to construct a basic authentication header.
 * Please note that this only implements HTTP basic authentication
 * which can be reverse-engineered very quickly if intercepted.
 */
public final class BasicAuthHeader {
	
	/**
	 * Combines the specified user name and password into the Base64 representation for basic
	 * authentication.  Please note that this only implements HTTP basic authentication
	 * which can be reverse-engineered very quickly if intercepted.
	 */
	public static String combine (String pUserName, String pPassword) {
		// Both parts are trimmed before joining, so surrounding spaces in a user name or password
		// are never sent. The bytes use the platform default charset.
		byte[] arrAuth = (pUserName.trim () + ":" + pPassword.trim ()).getBytes ();
		return (Base64Tool.encodeString (arrAuth));
	}

	/**
	 * Creates a new header for HTTP basic authentication for the specified user name
	 * and password. Please note that this only implements HTTP basic authentication
	 * which can be reverse-engineered very quickly if intercepted.
	 */
	public static HttpHeaderImpl create (String pUserName, String pPassword) {
		// The value is "Basic " followed by the Base64 of "user:password".
		return (new HttpHeaderImpl ("Authorization", "Basic " + combine (pUserName, pPassword)));
	}
	
	/**
	 * Don't allow instance of this class.
	 */
	private BasicAuthHeader () {}
}
