package net.brirodor.net.ocsp;

/** Enumeration of the standard CRLReason values. */
public enum CRLReason
{
	/** Standard reason code: {@code unspecified(0)}. */
	UNSPECIFIED( 0 ),
	
	/** Standard reason code: {@code keyCompromise (1)}. */
	KEY_COMPROMISE( 1 ),
	
	/** Standard reason code: {@code cACompromise (2)}. */
	CA_COMPROMISE( 2 ),
	
	/** Standard reason code: {@code affiliationChanged (3)}. */
	AFFILIATION_CHANGED( 3 ),
	
	/** Standard reason code: {@code superseded (4)}. */
	SUPERSEDED( 4 ),
	
	/** Standard reason code: {@code cessationOfOperation (5)}. */
	CESSATION_OF_OPERATION( 5 ),
	
	/** Standard reason code: {@code certificateHold (6)}. */
	CERTIFICATE_HOLD( 6 ),
	
	// Please note, the value 7 is not used.	
	
	/** Standard reason code: {@code removeFromCRL (8)}. */
	REMOVE_FROM_CRL( 8 ),
	
	/** Standard reason code: {@code privilegeWithdrawn (9)}. */
	PRIVILEGE_WITHDRAWN( 9 ),
	
	/** Standard reason code: {@code aACompromise (10)}. */
	AA_COMPROMISE( 10 );

//------------------------------------------------------------------------------

	private static final long serialVersionUID = 2838815477975255388L;
	
	/**
	 * The code as it appears in the ASN.1 ENUMERATED. It differs from ordinal() above 6 because 7
	 * is skipped, so AA_COMPROMISE has ordinal 9 but code 10.
	 */
	private final int mnAsnEnumerationValue;
	
//------------------------------------------------------------------------------

	
	/** Create new enum value with the given ENUMERATION value. */
	private CRLReason( final int pnAsnEnumerationValue )
	{
		mnAsnEnumerationValue = pnAsnEnumerationValue;
		
		return;
	}


//------------------------------------------------------------------------------

	/** Returns the integer value of this enumeration value's code. */
	public final int getAsnEnumerationValue()
	{
		return mnAsnEnumerationValue;
	}
	

//------------------------------------------------------------------------------

	/** Returns enum value matching the given ASN enumeration value.
	  * @return matching enum value or null if no match was found
	  */
	public static CRLReason fromAsnEnumerationValue( final int pnAsnEnumerationValue )
	{
		CRLReason value = null;

		// Code 7, negative values and anything above 10 fall through to default and yield null, so
		// callers must handle a null result.
		switch ( pnAsnEnumerationValue )
		{
			case 0  : value = UNSPECIFIED;            break;
			case 1  : value = KEY_COMPROMISE;         break;
			case 2  : value = CA_COMPROMISE;          break;
			case 3  : value = AFFILIATION_CHANGED;    break;
			case 4  : value = SUPERSEDED;             break;
			case 5  : value = CESSATION_OF_OPERATION; break;
			case 6  : value = CERTIFICATE_HOLD;       break;
			case 8  : value = REMOVE_FROM_CRL;        break;
			case 9  : value = PRIVILEGE_WITHDRAWN;    break;
			case 10 : value = AA_COMPROMISE;          break;
			default : ;                               break;
		}
		return value;
	}
}
