/*
 * Builds the CertID that identifies one certificate in an OCSP request. The issuer certificate and
 * serial number are stored directly, while the issuer name hash and issuer key hash are computed
 * on first use and cached. The cache depends on the issuer and on the chosen digest, so setUseSHA2
 * and setIssuer clear it; the serial number feeds no hash, so setting it does not. computeHashes
 * digests the DER encoding of the issuer's subject name and the subjectPublicKey BIT STRING found
 * by walking the TBSCertificate. encodeToAsn writes the result as a CertID SEQUENCE, and
 * isEquivalent checks it against a CertID read back from a response.
 */
package net.brirodor.net.ocsp;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import net.brirodor.asn.AsnException;
import net.brirodor.asn.AsnValue;
import net.brirodor.asn.support.AsnTool;
import net.brirodor.asn.value.AsnBitString;
import net.brirodor.asn.value.AsnInteger;
import net.brirodor.asn.value.AsnNull;
import net.brirodor.asn.value.AsnObjectIdentifier;
import net.brirodor.asn.value.AsnOctetString;
import net.brirodor.asn.value.AsnSequence;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Binary;
import net.brirodor.util.BinaryData;
import net.brirodor.util.Logger;

/** Represents a CertId from an OCSP request.
  *
  */
public final class OcspCertId
{
    private static final Logger LOGGER = Logger.getLogger( OcspCertId.class );
    

	/**
	 * True selects SHA-256 and false selects SHA-1. This one flag drives both hashAlgorithmName
	 * and getAlgorithmOID, so the digest and the encoded OID always agree.
	 */
	private boolean useSHA2;
	private X509Certificate issuer;
	private BigInteger serialNumber;
	
	// will be lazy computed
	private Binary issuerNameHash;
	/**
	 * Both hash fields are null until computeHashes runs and again after each reset. computeHashes
	 * assigns them back to back, so if either one is null, both are recomputed.
	 */
	private Binary issuerKeyHash;
	

//------------------------------------------------------------------------------

    /** Creates new instance with given values using SHA-1 hashing algorithm.
      */
	public OcspCertId( final X509Certificate pIssuer, final BigInteger pSerialNumber )
    {
		// Passes false for pUseSHA2, so an instance built this way hashes with SHA-1.
		this( false, pIssuer, pSerialNumber );
		
		return;
	}

//------------------------------------------------------------------------------

    /** Creates new instance with given values. */
	public OcspCertId( final boolean pUseSHA2, final X509Certificate pIssuer, final BigInteger pSerialNumber )
    {
		super();
		
		// The setters run here instead of plain assignments, so the same argument handling and
		// hash reset apply as for later changes. resetHashes only nulls fields, so calling it
		// before the issuer is set is harmless.
		setUseSHA2( pUseSHA2 );
		setIssuer( pIssuer );
		setSerialNumber( pSerialNumber );
		
		return;
	}

//------------------------------------------------------------------------------

	public final boolean isUseSHA2()
	{
		return useSHA2;
	}
	
//------------------------------------------------------------------------------

    /** Changes if SHA-2 / SHA-256 or SHA-1 hashing should used when computing OCSP requests.
      * Default is {@code false}, i.e. SHA-1. 
      */
	public final void setUseSHA2( final boolean pUseSHA2 )
	{
		useSHA2 = pUseSHA2;
		
		// Cached hashes made with the other digest would have the wrong value and length (20 bytes
		// for SHA-1, 32 for SHA-256). They are dropped here and recomputed on the next read.
		resetHashes();
		
		return;
	}

//------------------------------------------------------------------------------

	public final X509Certificate getIssuer()
	{
		return issuer;
	}
	
//------------------------------------------------------------------------------

    /** Changes the issuer certificate.
      */
	public final void setIssuer( final X509Certificate pIssuer )
	{
		issuer = ArgumentTool.nonNullArgument( pIssuer, "pIssuer" );
		
		// The name hash and the key hash both come from the issuer, so a new issuer invalidates
		// both.
		resetHashes();
		
		return;
	}

//------------------------------------------------------------------------------

	public final String getAlgorithmOID()
	{
		return useSHA2 ? OcspOIDs.US_NIST_HASH_ALGOS_SHA256 : OcspOIDs.ISO_ORG_OIW_SECSIG_ALGORITHM_SHA1;
	}
	
//------------------------------------------------------------------------------

	public final BinaryData getIssuerNameHash() throws AsnException
	{
	    // The first read triggers the lazy computation, so it can throw AsnException if the
	    // issuer's TBSCertificate cannot be parsed.
	    return issuerNameHashBinary();
	}

//------------------------------------------------------------------------------

	private Binary issuerNameHashBinary() throws AsnException
	{
	    computeHashes();
	    
	    return issuerNameHash;
	}

//------------------------------------------------------------------------------

	public final BinaryData getIssuerKeyHash() throws AsnException
	{
	    return issuerKeyHashBinary();
	}

//------------------------------------------------------------------------------

	private Binary issuerKeyHashBinary() throws AsnException
	{
	    computeHashes();
	    
	    return issuerKeyHash;
	}

//------------------------------------------------------------------------------

	public final BigInteger getSerialNumber()
	{
		return serialNumber;
	}
	
//------------------------------------------------------------------------------

	public final void setSerialNumber( final BigInteger pSerialNumber )
	{
		// No reset is needed here because neither hash depends on the serial number.
		serialNumber = ArgumentTool.nonNullArgument( pSerialNumber, "pSerialNumber" );
		
		return;
	}
	
//------------------------------------------------------------------------------

    /** Returns {@code true} if the given {@code OcspCertIdInfo} has the
      * same issuer name hash and issuer key hash as self.
      */
	public final boolean isEquivalent( final OcspCertIdInfo pInfo )
	{
		// A null pInfo yields false. Only the two hashes are compared; pInfo's serial number and
		// algorithm OID play no part. If this side's hashes cannot be computed, a warning is
		// logged and false is returned.
		boolean equivalent = false;
		
		if ( pInfo != null )
		{
		    try
            {
                equivalent = pInfo.getIssuerNameHash().isEquivalent( getIssuerNameHash() ) && pInfo.getIssuerKeyHash().isEquivalent( getIssuerKeyHash() ); 
            }
            catch ( AsnException e )
            {
                LOGGER.warn( "error determining equivalency", e );
            }
		}

		return equivalent;
	}

//------------------------------------------------------------------------------

    /** Converts self into an ASN.1 CertID value.
      * @return the ASN.1 value
      */
	public final AsnValue encodeToAsn() throws AsnException
	{
	    final AsnSequence asnValue = new AsnSequence();
	    
	    final AsnSequence hashAlgorithm = new AsnSequence();
	    // The AlgorithmIdentifier carries the hash OID followed by an explicit NULL parameter.
	    hashAlgorithm.add( new AsnObjectIdentifier( getAlgorithmOID() ) );
	    hashAlgorithm.add( new AsnNull() );
        asnValue.add( hashAlgorithm );
	    
        // The fields are written in the order algorithm, name hash, key hash, serial. CertID is a
        // positional SEQUENCE, so this order must stay as it is.
        asnValue.add( new AsnOctetString( issuerNameHashBinary().getBytes() ) );
        asnValue.add( new AsnOctetString( issuerKeyHashBinary().getBytes() ) );
        asnValue.add( new AsnInteger( serialNumber ) );
        
        return asnValue;
    }	

//------------------------------------------------------------------------------

    private void resetHashes()
    {
        this.issuerNameHash = null;
        this.issuerKeyHash = null;
    }
	
//------------------------------------------------------------------------------

    private void computeHashes() throws AsnException
    {
        // Recomputation happens when either hash is missing, for example after setIssuer. If key
        // extraction below throws, neither field is assigned, and the next call tries again.
        if ( ( issuerNameHash == null ) || ( issuerKeyHash == null ) )
        {
            final String algorithm = hashAlgorithmName();
            try
            {
                final byte[] nameBytes = issuer.getSubjectX500Principal().getEncoded();
                
                // the key hash covers only the subjectPublicKey BIT STRING of the issuer
                final byte[] keyBytes = extractSubjectPublicKey( issuer );
                
                // One MessageDigest can serve both hashes because digest() resets it after each
                // call.
                final MessageDigest messageDigest = MessageDigest.getInstance( algorithm );
                
                issuerNameHash = new Binary( messageDigest.digest( nameBytes ) );
                issuerKeyHash = new Binary( messageDigest.digest( keyBytes ) );
            }
            catch ( NoSuchAlgorithmException e )
            {
                // Every Java platform must provide SHA-1 and SHA-256, so a missing one is reported
                // as an unchecked environment failure rather than an AsnException.
                throw new RuntimeException( "standard hash algorithm not available: " + algorithm, e );
            }
        }
    }
	
//------------------------------------------------------------------------------

    /** Extracts the BIT STRING underlying the TBSCertificate.subjectPublicKeyInfo.subjectPublicKey.
      * <p>
      * We expect certificates according to the following skeleton:
      * <pre>
      * Certificate ::= SEQUENCE {
      *   TBSCertificate			SEQUENCE {
      *     [0] EXPLICIT INTEGER,
      *     INTEGER,
      *     SEQUENCE,
      *     SEQUENCE,
      *     SEQUENCE,
      *     SEQUENCE,
      *     SEQUENCE					SubjectPublicKeyInfo
      *       SEQUENCE,
      *       BIT STRING				subjectPublicKey
      * </pre>
      * @return the BIT STRING
      */
	private byte[] extractSubjectPublicKey( final X509Certificate pCert ) throws AsnException
	{
        try
        {
            final AsnValue tbsCertificate = AsnTool.decodeOne( pCert.getTBSCertificate() );
            if ( tbsCertificate instanceof AsnSequence )
            {
                final AsnSequence tbs = (AsnSequence) tbsCertificate;
                
                final int tbsSize = tbs.getSize();
                // At least six elements are required so that index 5 exists for a certificate
                // without the optional version field.
                if ( tbsSize >= 6 )
                {
                    // Without a version the elements are serial 0, signature 1, issuer 2, validity
                    // 3, subject 4 and SubjectPublicKeyInfo 5. A leading [0] tagged version shifts
                    // each of these by one, so a version 3 certificate gives index 6.
                    int spki = 5;
                    if ( tbs.get( 0 ).getTag().hasContextSpecificTagValue( 0 ) )
                    {
                        spki = 6;
                    }
                    
                    // This check is needed because a six-element TBS that starts with a version
                    // has no index 6.
                    if ( spki < tbsSize )
                    {
                        final AsnValue spkiValue = tbs.get( spki );
                        if ( spkiValue instanceof AsnSequence )
                        {
                            final AsnSequence spkiSequence = (AsnSequence) spkiValue;
                            final int spkiSize = spkiSequence.getSize(); 
                            // SubjectPublicKeyInfo must hold exactly the algorithm and the
                            // subjectPublicKey, and the key is the second element.
                            if ( spkiSize == 2 )
                            {
                                final AsnValue subjectPublicKey = spkiSequence.get( 1 );
                                if ( subjectPublicKey instanceof AsnBitString )
                                {
                                    return ( (AsnBitString) subjectPublicKey ).getBytes();
                                }
                                else
                                {
                                    throw new AsnException( "SubjectPublicKey is no BIT STRING: " + subjectPublicKey );
                                }
                            }
                            else
                            {
                                throw new AsnException( "SubjectPublicKeyInfo has wrong size: " + spkiSize );
                            }
                        }
                        else
                        {
                            throw new AsnException( "SubjectPublicKeyInfo is no SEQUENCE: " + spkiValue );
                        }
                    }
                    else
                    {
                        throw new AsnException( "TBSCertificate is missing space for SubjectPublicKeyInfo" );
                    }
                }
                else
                {
                    throw new AsnException( "TBSCertificate is too small: " + tbsSize );
                }
            }
            else
            {
                throw new AsnException( "TBSCertificate is no SEQUENCE: " + tbsCertificate );
            }
        }
        catch ( CertificateEncodingException e )
        {
            // The encoding failure is rethrown as AsnException, so callers see a single checked
            // exception type for every parse problem.
            throw new AsnException( "cannot extract TBSCertificate from certificate", e );
        }
	}
	

//-----------------------------------------------------------------------------

	/** Returns the name of the hash algorithm in use.
	  * @return the matching hash algorithm name
	  */
	private String hashAlgorithmName()
	{
	    return useSHA2 ? "SHA-256" : "SHA-1";
	}
	
//-----------------------------------------------------------------------------

	@Override
	public String toString()
	{
		// For example, SHA-1 hashing with serial 255 gives "SHA-1(<issuer name>) / #xff". It reads
		// the issuer and serial directly and computes no hash.
		return hashAlgorithmName() + "(" + issuer.getSubjectX500Principal() + ") / #x" + serialNumber.toString( 16 );
	}
}
