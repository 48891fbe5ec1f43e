package net.brirodor.net.ocsp;

/** Provides some OCSP protocol constants. */ 
public final class OcspProtocol
{
	/** Mime Type to use for the HTTP Content-type header of requests.
	 */
	public static final String HTTP_OCSP_REQUEST_CONTENT_TYPE = "application/ocsp-request";
	
	/** Mime Type to use for the HTTP Content-type header of responses.
	 */
	public static final String HTTP_OCSP_RESPONSE_CONTENT_TYPE = "application/ocsp-response";


//-----------------------------------------------------------------------------
	
	
	private OcspProtocol()
	{
		// Holds constants only and is never instantiated.
		return;
	}
}
