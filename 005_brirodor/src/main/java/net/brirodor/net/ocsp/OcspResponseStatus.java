package net.brirodor.net.ocsp;

/**
 * Response status of an {@link OcspResponse OCSP response}.
 *
 */
public enum OcspResponseStatus
{
    /** Response has valid confirmations. */
    SUCCESSFUL(0),

    /** Illegal confirmation request. */
    MALFORMED_REQUEST(1),

    /** Internal error in issuer. */
    INTERNAL_ERROR(2),

    /** Try again later. */
    TRY_LATER(3),

    /** Must sign the request. */
    SIG_REQUIRED(5),

    /** Request unauthorized. */
    UNAUTHORIZED(6);

    //**********************************************************************
    // Fields
    //**********************************************************************

    private static final long serialVersionUID = 3415608077678031410L;

    /** Numeric value for ASN enumeration values. */
    private final int mnAsnEnumerationValue;

    //**********************************************************************
    // Construction
    //**********************************************************************

    /**
     * Constructor.
     *
     * @param nAsnEnumerationValue enum value according to ASN1 spec
     */
    OcspResponseStatus(int nAsnEnumerationValue)
    {
        // These are the wire values; 4 is unassigned, so the ordinal can't stand in for them.
        mnAsnEnumerationValue = nAsnEnumerationValue;
    }

    //**********************************************************************
    // Accessing
    //**********************************************************************

    /**
     * Returns the value for ASN enumeration values associated with this enum
     * value.
     *
     * @return associated enum value
     */
    public final int getAsnEnumerationValue()
    {
        return mnAsnEnumerationValue;
    }

    /**
     * Returns the instance associated with the supplied ASN enumeration value.
     *
     * @param nAsnEnumerationValue ASN enumeration value
     * @return the instance associated with the supplied value or
     *         <code>null</code> if there's no associated instance
     */
    public static OcspResponseStatus fromAsnEnumerationValue(
        int nAsnEnumerationValue)
    {
        // 4 and out-of-range values return null, so callers must treat null as an unrecognized
        // status rather than an error.
        switch (nAsnEnumerationValue)
        {
            case 0:
                return SUCCESSFUL;
            case 1:
                return MALFORMED_REQUEST;
            case 2:
                return INTERNAL_ERROR;
            case 3:
                return TRY_LATER;
            case 5:
                return SIG_REQUIRED;
            case 6:
                return UNAUTHORIZED;
            default:
                return null;
        }
    }
}
