package net.brirodor.net.ocsp;

import java.security.cert.X509CRLEntry;

import net.brirodor.asn.AsnException;
import net.brirodor.asn.AsnValue;
import net.brirodor.asn.support.AsnTool;
import net.brirodor.asn.value.AsnEnumerated;
import net.brirodor.asn.value.AsnOctetString;
import net.brirodor.util.Logger;

/** This class extracts the X.509 CRLReason extension from X.509 CRLs if present.
  */
public final class CRLReasonTool
{
	/**
	 * The CRLReason entry extension. getExtensionValue returns this extension's value still
	 * wrapped in its DER OCTET STRING, so two decode steps are needed below.
	 */
	private static final String CRL_REASON_OID = "2.5.29.21";
	
    private static final Logger LOGGER = Logger.getLogger( CRLReasonTool.class );

//-----------------------------------------------------------------------------

    private CRLReasonTool()
	{
    	return;
    }
    
//-----------------------------------------------------------------------------

    /** Extracts {@code CRLReason} extension from {@code pCRLEntry}.
      * If {@code pCRLEntry} is {@code null}, entry has no
      * extensions, the CRLReason extension is not present or cannot be parsed
      * correctly, then {@code null} is returned and an appropriate warning (if
      * necessary) is emitted.
      * @return the extracted {@code CRLReason} (or {@code null}). 
      */
	public static CRLReason extract( final X509CRLEntry pCRLEntry )
	{
        // This stays null on every failure path, so the method never throws for bad extension
        // data.
        CRLReason reason = null;
        
        // A null entry, or one without extensions, gives null without any warning.
        if ( ( pCRLEntry != null ) && pCRLEntry.hasExtensions() )
        {
            final byte[] der = pCRLEntry.getExtensionValue( CRL_REASON_OID );
            
            if ( der != null )
            {
                try
                {
                    final AsnValue derValue = AsnTool.decodeOne( der );
                    if ( derValue instanceof AsnOctetString )
                    {
                        // the OCTET STRING wraps the DER-encoded ENUMERATED reason code
                        final AsnValue asnValue = AsnTool.decodeOne( ( (AsnOctetString) derValue ).getBytes() );
                        if ( asnValue instanceof AsnEnumerated )
                        {
                            final AsnEnumerated asnEnumerated = (AsnEnumerated) asnValue;
                            // False means the value does not fit in an int. The raw value is
                            // logged instead.
                            if ( asnEnumerated.isValueAnInt() )
                            {
                                final int value = asnEnumerated.getValueAsInt();
                                reason = CRLReason.fromAsnEnumerationValue( value );
                                // A value that fits in an int but has no standard code, such as 7
                                // or 11, also ends up as null.
                                if ( reason == null )
                                {
                                    LOGGER.warn( "ignoring invalid X.509 CRLReason extension: unsupported ENUMERATED value: " + asnEnumerated.getValue() );
                                }
                            }
                            else
                            {
                                LOGGER.warn( "ignoring invalid X.509 CRLReason extension: invalid ENUMERATED value (too large): " + asnEnumerated.getValue() );
                            }
                        }
                        else
                        {
                            LOGGER.warn( "ignoring invalid X.509 CRLReason extension: not an ENUMERATED: " + asnValue.getClass().getName() );
                        }
                    }
                    else
                    {
                        LOGGER.warn( "ignoring invalid X.509 CRLReason extension: not an OCTET STRING: " + derValue.getClass().getName() );
                    }
                }
                catch ( AsnException e )
                {
                    // malformed DER data
                    LOGGER.warn( "ignoring invalid X.509 CRLReason extension", e );
                }
            }
            // else there is no CRLReason extension
        }
        // else there is no CRLReason extension
        
        return reason;
    }
}
