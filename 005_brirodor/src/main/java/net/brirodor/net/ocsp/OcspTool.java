package net.brirodor.net.ocsp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

import net.brirodor.asn.AsnException;
import net.brirodor.asn.AsnValue;
import net.brirodor.asn.support.AsnTool;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.HexTool;
import net.brirodor.util.Logger;
import net.brirodor.util.StreamTool;

/**
 * Performs checking of {@link OcspRequest}s against a specific OCSP responder.
 */
public final class OcspTool {
	/**
	 * Constant denoting the minimum allowed network timeout value, in seconds.<br/>
	 * Value: {@value}
	 */
	public static final int MINIMUM_NETWORK_TIMEOUT_SEC = 1;
	/**
	 * Constant denoting the maximum allowed network timeout value, in seconds.<br/>
	 * Value: {@value}
	 */
	public static final int MAXIMUM_NETWORK_TIMEOUT_SEC = 5*60;
	/**
	 * Constant denoting the default network timeout value, in seconds.<br/>
	 * Value: {@value}
	 */
	public static final int DEFAULT_NETWORK_TIMEOUT_SEC = 30;
	
	// ========================================================================
	// STATIC CONSTANTS
	// ------------------------------------------------------------------------
	
	private static final Logger LOG = Logger.getLogger(OcspTool.class);
	
	// ========================================================================
	// INSTANCE VARIABLES
	// ------------------------------------------------------------------------
	
	private final URI responderURI;
	/**
	 * Starts at the default and is only ever changed through the range-checked setter, so it stays
	 * within 1 to 300 seconds.
	 */
	private int networkTimeoutSeconds = DEFAULT_NETWORK_TIMEOUT_SEC;
	
	// ========================================================================
	// CONSTRUCTION / INITIALIZATION / DESTRUCTION
	// ------------------------------------------------------------------------
	
	/**
	 * Construct instance based on the given service URI of the OCSP responder.
	 * @param pResponderURI the service URI of the OCSP responder, must not be {@code null}
	 */
	public OcspTool(URI pResponderURI) {
		responderURI = ArgumentTool.nonNullArgument(pResponderURI, "pResponderURI");
	}
	
	// ========================================================================
	// PUBLIC INSTANCE METHODS
	// ------------------------------------------------------------------------
	
	/**
	 * Returns the URI of the OCSP responder.
	 * @return URI of the OCSP responder
	 */
	public final URI getResponderURI() {
		return (responderURI);
	}
	
	/**
	 * Returns the network timeout to be used when talking to the responder.
	 * @return network timeout, in seconds
	 * @see #setNetworkTimeoutSeconds(int)
	 */
	public final int getNetworkTimeoutSeconds() {
		return (networkTimeoutSeconds);
	}
	
	/**
	 * Sets the network timeout to be used when talking to the responder.
	 * @param pTimeoutSeconds timeout to be used, in seconds
	 * @see #getNetworkTimeoutSeconds()
	 */
	public final void setNetworkTimeoutSeconds(int pTimeoutSeconds) {
		// Values outside 1 to 300 seconds go to ArgumentTool.valueInRange rather than being stored
		// directly; the upper bound keeps the later conversion to milliseconds far below int
		// overflow.
		networkTimeoutSeconds = ArgumentTool.valueInRange(pTimeoutSeconds
				, MINIMUM_NETWORK_TIMEOUT_SEC, MAXIMUM_NETWORK_TIMEOUT_SEC);
	}
	
	/**
	 * Sends the given OCSP request to the OCSP responder and returns its response.
	 * @param pRequest OCSP request, must not be {@code null}
	 * @return OCSP response received from the OCSP responder
	 * @throws OcspException if sending or encoding of the request throws an exception, or if receiving
	 * or decoding of the response throws an exception
	 */
	public final OcspResponse checkStatus(OcspRequest pRequest)
			throws OcspException {
		final byte[] requestBytes;
		try {
			if (LOG.isDebugEnabled()) {
				LOG.debug("encoding OCSP request: "+pRequest);
			}
			// The request is encoded before any connection is opened, so an encoding failure never
			// touches the network and a null request is rejected first.
			requestBytes = AsnTool.encode(ArgumentTool.nonNullArgument(pRequest).encodeToAsn());
		} catch (final AsnException e) {
			throw (new OcspException("could not encode OCSP request", e));
		}
		
		final URL url;
		try {
			// Converting the URI here turns a URI that is not a usable URL into an OcspException
			// instead of a later IO error.
			url = responderURI.toURL();
		} catch (final MalformedURLException e) {
			throw (new OcspException("not a valid URL for OCSP responder: "+responderURI, e));
		}
		
		try {
			if (LOG.isDebugEnabled()) {
				LOG.debug("connecting to OCSP responder at "+url);
				LOG.debug("using a network timeout of "+networkTimeoutSeconds+" seconds");
			}
			// Both connect and read timeouts use the same value; for example 30 seconds becomes
			// 30000 milliseconds, and the maximum of 300 seconds becomes 300000.
			final int timeoutMilliseconds = (networkTimeoutSeconds * 1000);
			final URLConnection urlConnection = url.openConnection();
			final HttpURLConnection httpConnection;
			// Non-HTTP connections are still used, but without response code checks or error
			// stream handling, since only HttpURLConnection offers them.
			if (urlConnection instanceof HttpURLConnection) {
				httpConnection = (HttpURLConnection)urlConnection;
			} else {
				httpConnection = null;
			}
			// Output must be enabled before getOutputStream is called, otherwise the connection
			// refuses to accept a request body.
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setConnectTimeout(timeoutMilliseconds);
			urlConnection.setReadTimeout(timeoutMilliseconds);
			urlConnection.setRequestProperty("Content-Type", OcspProtocol.HTTP_OCSP_REQUEST_CONTENT_TYPE);
			if (null != httpConnection) {
				// The exact body length is known up front, so the request is streamed with a fixed
				// Content-Length instead of being buffered.
				httpConnection.setFixedLengthStreamingMode(requestBytes.length);
				httpConnection.setInstanceFollowRedirects(true);
				httpConnection.setRequestMethod("POST");
			}
			if (LOG.isInfoEnabled()) {
				LOG.info("sending OCSP request: "+requestBytes.length+" bytes");
				if (LOG.isDebugEnabled()) {
					LOG.debug(HexTool.encode(requestBytes));
				}
			}
			// Writing and closing the body must happen before the response code or headers are
			// read, since reading them completes the request.
			final OutputStream outputStream = urlConnection.getOutputStream();
			try {
				outputStream.write(requestBytes);
				outputStream.flush();
			} finally { outputStream.close(); }
			
			final boolean httpError;
			final String httpErrorMessage;
			if (null != httpConnection) {
				final int responseCode = httpConnection.getResponseCode();
				// A non-200 code does not fail the call yet; it is kept so the body can still be
				// read and decoded, and only named in the exception if decoding fails.
				if (responseCode != HttpURLConnection.HTTP_OK) {
					httpError = true;
					httpErrorMessage = "unexpected HTTP response code from OCSP responder: "+responseCode;
					LOG.warn("got "+httpErrorMessage);
				} else {
					httpError = false;
					httpErrorMessage = null;
				}
			} else {
				httpError = false;
				httpErrorMessage = null;
			}
			
			final String contentTypeHeader = urlConnection.getContentType();
			final String contentType = contentTypeHeader;
			final String contentTypeErrorMessage;
			// A wrong or missing content type is likewise only recorded, so responders with a
			// sloppy header still work when the body decodes.
			if (!(OcspProtocol.HTTP_OCSP_RESPONSE_CONTENT_TYPE.equals(contentType))) {
				contentTypeErrorMessage = "unexpected content type from OCSP responder: "+contentType;
				LOG.warn("got "+contentTypeErrorMessage);
			} else {
				contentTypeErrorMessage = null;
			}
			
			// May be -1 when the responder sends no length; it is only logged, and the whole
			// stream is read regardless.
			final int contentLength = urlConnection.getContentLength();
			
			if (LOG.isDebugEnabled()) {
				LOG.debug("getting "+contentLength+" bytes of type "+contentType);
			}
			
			if (LOG.isDebugEnabled()) { LOG.debug("reading OCSP response ..."); }
			
			// After a non-200 code an HttpURLConnection throws from getInputStream, so the error
			// stream is read instead; httpError is only true when httpConnection is not null.
			final InputStream inputStream = httpError ? httpConnection.getErrorStream() : urlConnection.getInputStream();
			if (null == inputStream) {
				throw (new OcspException(httpErrorMessage));
			}
			final byte[] responseBytes;
			try {
				responseBytes = StreamTool.readIntoBytes(inputStream);
			} finally { inputStream.close(); }
			if (LOG.isInfoEnabled()) {
				LOG.info("=> received: "+responseBytes.length+" bytes");
				if (LOG.isDebugEnabled()) {
					LOG.debug(HexTool.encode(responseBytes));
				}
			}
			
			final AsnValue responseAsn;
			try {
				if (LOG.isDebugEnabled()) { LOG.debug("decoding OCSP response ..."); }
				responseAsn = AsnTool.decodeOne(responseBytes);
			} catch (final AsnException e) {
				final StringBuilder exceptionMessage;
				{
					exceptionMessage = new StringBuilder("could not decode OCSP response");
					// The recorded HTTP and content type problems are added only here, as likely
					// causes, so a response that decodes despite them is still returned.
					if (null != httpErrorMessage || null != contentTypeErrorMessage) {
						exceptionMessage.append(", possibly due to ");
						if (null != httpErrorMessage) {
							exceptionMessage.append(httpErrorMessage);
							if (null != contentTypeErrorMessage) {
								exceptionMessage.append(" and/or ");
							}
						}
						if (null != contentTypeErrorMessage) {
							exceptionMessage.append(contentTypeErrorMessage);
						}
					}
				}
				throw (new OcspException(exceptionMessage.toString(), e));
			}
			final OcspResponse ocspResponse = new OcspResponse(responseAsn);
			// Decoding only proves well-formed ASN.1; the OCSP structure is checked separately and
			// a bad one is reported with its structural error.
			if (!ocspResponse.isStructurallyValid()) {
				throw (new OcspException("received structurally invalid OCSP response"
						+": "+ocspResponse.getStructuralError()));
			}
			if (LOG.isDebugEnabled()) { LOG.debug("returning OCSP response: "+ocspResponse); }
			
			return (ocspResponse);
		} catch (final IOException e) {
			throw (new OcspException("got IO error from OCSP responder", e));
		}
	}
	
	// ========================================================================
	// OBJECT OVERRIDES
	// ------------------------------------------------------------------------
	
	@Override
	public String toString() {
		return (this.responderURI.toString());
	}
	
}
