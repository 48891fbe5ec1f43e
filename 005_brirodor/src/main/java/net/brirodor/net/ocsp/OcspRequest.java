/*
 * Builds the ASN.1 structure of an OCSP request for one or more CertIDs. Callers create it with a
 * first CertID and may add more, fill the nonce returned by getNonce, or switch on the acceptable
 * response types extension; encodeToAsn then reads all of this state. The output is an OCSPRequest
 * SEQUENCE holding a TBSRequest with the request list and, only when an extension is wanted, a [2]
 * tagged extension list. Version, requestor name, per-request extensions and the signature are not
 * written.
 */
package net.brirodor.net.ocsp;

import net.brirodor.asn.AsnException;
import net.brirodor.asn.AsnValue;
import net.brirodor.asn.support.AsnTaggedValueTool;
import net.brirodor.asn.support.AsnTool;
import net.brirodor.asn.value.AsnObjectIdentifier;
import net.brirodor.asn.value.AsnOctetString;
import net.brirodor.asn.value.AsnSequence;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Binary;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ShieldableArrayList;

/** Represents an OCSP request.
  * <p>
  * By default, neither a nonce nor the acceptable response types extension
  * is added to the request.
  *
  */
public class OcspRequest
{
	private final ShieldableArrayList<OcspCertId> requestList;
	// will never be null, but empty if not used
	private final Binary nonce = new Binary();
	/**
	 * Stays false unless set. When true, encodeToAsn adds an extension that lists OCSP basic as
	 * the only accepted response type.
	 */
	private boolean addAcceptableResponseTypes;
	
//-----------------------------------------------------------------------------

	/** Creates a new instance containing the given cert id. */
	public OcspRequest( final OcspCertId pOcspCertId )
	{
		super();
		
	    // An initial capacity of 1 fits a request for a single certificate; add grows the list as
	    // needed.
	    requestList = new ShieldableArrayList<OcspCertId>( 1 );
	    
		add( pOcspCertId );
	}

//-----------------------------------------------------------------------------

    /** Returns the cert id list. Use {@link #add(OcspCertId)} to add new entries.
     */
	public final ReadOnlyList<OcspCertId> getRequestList()
	{
		return requestList;
	}

//-----------------------------------------------------------------------------
	
    /** Adds the given instance to the internal list.
     */
	public final void add( final OcspCertId pCertId )
	{
		requestList.add( ArgumentTool.nonNullArgument( pCertId ) );
		
		return;
	}

//-----------------------------------------------------------------------------

	public final Binary getNonce()
	{
		return nonce;
	}
	
//-----------------------------------------------------------------------------

	public final boolean isAddAcceptableResponseTypesExtension()
	{
		return addAcceptableResponseTypes;
	}

//-----------------------------------------------------------------------------

	public final void setAddAcceptableResponseTypesExtension( final boolean pAddAcceptableResponseTypes )
	{
		addAcceptableResponseTypes = pAddAcceptableResponseTypes;
		
		return;
	}

//-----------------------------------------------------------------------------

    public AsnValue encodeToAsn() throws AsnException
    {
    	final AsnSequence request = new AsnSequence();
    	final AsnSequence tbsRequest = new AsnSequence();
    	
    	final AsnSequence cids = new AsnSequence();
    	for ( OcspCertId certId : requestList )
		{
    	    final AsnSequence singleRequest = new AsnSequence();
    	    singleRequest.add( certId.encodeToAsn() );
    	    // we currently do not support singleRequestExtensions
    	    cids.add( singleRequest );
		}
    	tbsRequest.add( cids );
    	
    	// Both extensions share one [2] list, so that list is written only if at least one
    	// extension is present. An empty extension list is never emitted.
    	if ( addAcceptableResponseTypes || !nonce.isReset() )
    	{
    	    final AsnSequence extensions = new AsnSequence();
    	    
    		if ( addAcceptableResponseTypes )
    		{
    			final AsnSequence responseTypes = new AsnSequence();
    			responseTypes.add( new AsnObjectIdentifier( OcspOIDs.OCSP_BASIC ) );
    			
    			// The extension value is a SEQUENCE of response type OIDs, which here holds only
    			// OCSP_BASIC.
    			extensions.add( createExtension( OcspOIDs.OCSP_RESPONSE, responseTypes ) );
    		}
    		
    		if ( !nonce.isReset() )
    		{
    		    // The nonce bytes go into an OCTET STRING, which createExtension then DER-encodes
    		    // and wraps in a second OCTET STRING.
    		    extensions.add( createExtension( OcspOIDs.OCSP_NONCE, new AsnOctetString( nonce.getBytes() ) ) );
    		}
    		
    		// Tag [2] marks requestExtensions inside TBSRequest, placed after the request list.
    		tbsRequest.add( AsnTaggedValueTool.newContextSpecificTaggedValue( 2, extensions ) );
    	}
    	request.add( tbsRequest );
    	// we currently do not support optionalSignature
    	
    	return request;
    }
    
//-----------------------------------------------------------------------------
    
	private AsnValue createExtension( final String pEncodedOID, final AsnValue pEncodableValue ) throws AsnException
	{
        final AsnSequence extension = new AsnSequence();
		extension.add( new AsnObjectIdentifier( pEncodedOID ) );
		
		// The extension value is the DER encoding of pEncodableValue wrapped in an OCTET STRING.
		// No critical flag is written, so the extension takes the default non-critical setting.
		extension.add( new AsnOctetString( AsnTool.encode( pEncodableValue ) ) );  
		
		return extension;
	}
	
//-----------------------------------------------------------------------------

	@Override
    public String toString()
	{
	    return requestList.toString();
	}
}
