/*
 * Holds the object identifier strings used in OCSP requests and CertIDs. The OCSP entries are
 * built by appending to the PKIX arc, and the two hash OIDs are the values
 * OcspCertId.getAlgorithmOID returns.
 */
package net.brirodor.net.ocsp;

public final class OcspOIDs
{
	/** 1.3.6.1.5.5.7 */
	private static final String PKIX_OID  = "1.3.6.1.5.5.7";
	/** 1.3.6.1.5.5.7.48.1 */
	private static final String OCSP_OID  = PKIX_OID + ".48.1";
	/** 1.3.6.1.5.5.7.48.1.1 */ 
	public  static final String OCSP_BASIC    = OCSP_OID + ".1";
	/** 1.3.6.1.5.5.7.48.1.2 */
	public  static final String OCSP_NONCE    = OCSP_OID + ".2";
	/** 1.3.6.1.5.5.7.48.1.4 */
	public  static final String OCSP_RESPONSE = OCSP_OID + ".4";
	
	/** 1.3.14.3.2.26 */
	public static final String ISO_ORG_OIW_SECSIG_ALGORITHM_SHA1 = "1.3.14.3.2.26";
	/** 2.16.840.1.101.3.4.2.1 */
	public static final String US_NIST_HASH_ALGOS_SHA256 = "2.16.840.1.101.3.4.2.1";
	

//-----------------------------------------------------------------------------
	

	private OcspOIDs()
	{
		return;
	}
}
