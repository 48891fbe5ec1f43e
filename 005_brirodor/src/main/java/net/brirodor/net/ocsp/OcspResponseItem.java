package net.brirodor.net.ocsp;

import java.util.Date;

/**
 * Single OCSP response which is part of a full
 * {@link OcspResponse OCSP response}.
 *
 */
public final class OcspResponseItem
{
    /** Cert ID. */
    private final OcspCertIdInfo certId;

    /** Cert status. */
    private final OcspCertStatus certStatus;

    /** Update time. */
    private final Date thisUpdate;

    /** Next update time. */
    private final Date nextUpdate;

    /**
     * Revocation time. Only provided if {@link #certStatus} == REVOKED.
     */
    private final Date revocationTime;

    /**
     * Revocation reason. Only provided if {@link #certStatus} == REVOKED AND
     * the {@link OcspResponse full response} contained a reason.
     */
    private final CRLReason revocationReason;

    /**
     * Constructor.
     *
     * @param certId cert ID
     * @param certStatus cert status
     * @param thisUpdate update time
     * @param nextUpdate next update time
     * @param revocationTime revocation time
     * @param revocationReason revocation reason
     */
    OcspResponseItem(
            OcspCertIdInfo certId,
            OcspCertStatus certStatus,
            Date thisUpdate, Date nextUpdate,
            Date revocationTime, CRLReason revocationReason)
    {
        // Dates are stored without copying, so the caller must not change them afterwards; the
        // getters return copies.
        this.certId = certId;
        this.certStatus = certStatus;
        this.thisUpdate = thisUpdate;
        this.nextUpdate = nextUpdate;
        this.revocationTime = revocationTime;
        this.revocationReason = revocationReason;
    }

    /**
     * Returns the cert ID.
     *
     * @return cert ID
     */
    public final OcspCertIdInfo getCertId()
    {
        // Returned as is; immutability depends on OcspCertIdInfo.
        return certId;
    }

    /**
     * Returns the cert status.
     *
     * @return cert status
     */
    public final OcspCertStatus getCertStatus()
    {
        return certStatus;
    }

    /**
     * Returns the update time.
     *
     * @return update time
     */
    public final Date getThisUpdate()
    {
        // copy, since Date is mutable
        return thisUpdate == null ? null : new Date(thisUpdate.getTime());
    }

    /**
     * Returns the next update time.
     *
     * @return next update time
     */
    public final Date getNextUpdate()
    {
        // copy, since Date is mutable
        return nextUpdate == null ? null : new Date(nextUpdate.getTime());
    }

    /**
     * Returns the revocation time.
     *
     * @return revocation time; <code>null</code> if cert status isn't
     *         {@link OcspCertStatus#REVOKED REVOKED} or the value isn't
     *         available
     */
    public final Date getRevocationTime()
    {
        // copy, since Date is mutable
        return revocationTime == null ?
                        null : new Date(revocationTime.getTime());
    }

    /**
     * Returns the revocation reason.
     *
     * @return revocation reason; <code>null</code> if cert status isn't
     *         {@link OcspCertStatus#REVOKED REVOKED} or if the
     *         {@link OcspResponse full response} contained
     *         no revocation reason
     */
    public final CRLReason getRevocationReason()
    {
        // Null when not revoked, when no reason was encoded, or when the value maps to no
        // CRLReason.
        return revocationReason;
    }
}
