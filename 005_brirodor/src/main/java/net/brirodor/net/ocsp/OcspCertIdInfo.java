/*
 * Holds the hash algorithm OID, the two issuer hashes and the serial number of a CertID read from
 * an OCSP response. The fields are final and are set only by the package-private constructor, so
 * instances are created only inside this package. OcspCertId.isEquivalent compares its own hashes
 * with the two BinaryData values returned here.
 */
package net.brirodor.net.ocsp;

import java.math.BigInteger;

import net.brirodor.util.Binary;
import net.brirodor.util.BinaryData;

/** Represents a certid from an OCSP response. */
public final class OcspCertIdInfo
{
	private final String algorithmOID;
	private final BinaryData issuerNameHash;
	private final BinaryData issuerKeyHash;
	private final BigInteger serialNumber;

	
//---------------------------------------------------------------------------------------------------------------------------------------------------

	OcspCertIdInfo( final String pAlgorithmOID, final byte[] pIssuerNameHash, final byte[] pIssuerKeyHash, final BigInteger pSerialNumber )
	{
		algorithmOID =  pAlgorithmOID;
		// The raw hash arrays are wrapped in Binary so that their isEquivalent method can compare
		// them with OcspCertId's hashes.
		issuerNameHash = new Binary( pIssuerNameHash );
		issuerKeyHash =  new Binary( pIssuerKeyHash );
		serialNumber = pSerialNumber;
		
		return;
	}

//---------------------------------------------------------------------------------------------------------------------------------------------------
	
	public final String getAlgorithmOID()
	{
		return algorithmOID;
	}
	
//---------------------------------------------------------------------------------------------------------------------------------------------------

	public final BinaryData getIssuerNameHash()
	{
		return issuerNameHash;
	}
	
//---------------------------------------------------------------------------------------------------------------------------------------------------

	public final BinaryData getIssuerKeyHash()
	{
		return issuerKeyHash;
	}
	
//---------------------------------------------------------------------------------------------------------------------------------------------------

	public final BigInteger getSerialNumber()
	{
		return serialNumber;
	}
}
