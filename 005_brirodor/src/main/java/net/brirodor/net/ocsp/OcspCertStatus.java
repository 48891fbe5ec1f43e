/*
 * Maps the context-specific tag number of an OCSP CertStatus choice to a status: 0 is good, 1 is
 * revoked and 2 is unknown. Any other tag returns null.
 */
package net.brirodor.net.ocsp;

public enum OcspCertStatus
{
	GOOD, REVOKED, UNKNOWN;
	
	
//-----------------------------------------------------------------------------
	
	private static final long serialVersionUID = 5287740734085787451L;


//-----------------------------------------------------------------------------
	
    public static OcspCertStatus fromAsnTagValue( final int pnTagValue )
    {
    	OcspCertStatus value = null;

		switch ( pnTagValue )
		{
		case 0 : value = GOOD;    break;
		case 1 : value = REVOKED; break;
		case 2 : value = UNKNOWN; break;
		}

		return value;
	}
}
