/*
 * Holds one PCAP packet record header: a timestamp split into seconds and microseconds, the
 * included and original octet counts, and the file header the record belongs to. The timestamp can
 * also be read or set as Java milliseconds, which merges or splits the two fields, and it can be
 * formatted in three text styles. isValid checks every field against 32-bit and per-file limits,
 * and isBefore orders two headers by time. Equality and hashing use the four numeric fields and
 * ignore the file header.
 */
package net.brirodor.net.pcap;

import java.text.MessageFormat;
import java.util.Date;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.HashTool;

public final class PCAPPacketHeaderImpl implements PCAPPacketHeader {

    /**
     * The date pattern stops at milliseconds, so the second argument appends the next three
     * microsecond digits, giving six fractional digits in total.
     */
    private static final MessageFormat dateTimeFormat = new MessageFormat(
        "{0,date,yyyy-MM-dd'T'HH:mm:ss.SSS}{1,number,000}"
    );

    private static final MessageFormat timeOfDayFormat = new MessageFormat(
        "{0,date,HH:mm:ss.SSS}{1,number,000}"
    );

    /**
     * Microseconds are zero-padded to six digits, so 5 s and 42 µs prints as "5.000042".
     */
    private static final MessageFormat secondsFormat = new MessageFormat(
        "{0,number,0}.{1,number,000000}"
    );

    private final PCAPFileHeaderInfo fileHeader;

    private long timeStampSeconds;
    private long timeStampMicroSeconds;
    private long includedOctetCount;
    private long originalOctetCount;

    public PCAPPacketHeaderImpl(final PCAPFileHeaderInfo pFileHeader) {
        this(pFileHeader, null);
    }

    public PCAPPacketHeaderImpl(final PCAPPacketHeaderInfo pCopy) {
        this(ArgumentTool.nonNullArgument(pCopy, "pCopy").getFileHeader(), pCopy);
    }

    /**
     * Only the four numeric fields are copied from pCopy, and the file header always comes from
     * pFileHeader, which must not be null. When pCopy is null, every field starts at zero.
     */
    public PCAPPacketHeaderImpl(
        final PCAPFileHeaderInfo pFileHeader,
        final PCAPPacketHeaderInfo pCopy
    ) {
        fileHeader = ArgumentTool.nonNullArgument(pFileHeader, "pFileHeader");
        if (pCopy != null) {
            timeStampSeconds = pCopy.getTimeStampSeconds();
            timeStampMicroSeconds = pCopy.getTimeStampMicroSeconds();
            originalOctetCount = pCopy.getOriginalOctetCount();
            includedOctetCount = pCopy.getIncludedOctetCount();
        }
    }

    public final PCAPFileHeaderInfo getFileHeader() {
        return fileHeader;
    }

    public final long getTimeStampSeconds() {
        return timeStampSeconds;
    }

    public final void setTimeStampSeconds(final long pTimeStampSeconds) {
        timeStampSeconds = pTimeStampSeconds;
    }

    public final long getTimeStampMicroSeconds() {
        return timeStampMicroSeconds;
    }

    public final void setTimeStampMicroSeconds(final long pTimeStampMicroSeconds) {
        timeStampMicroSeconds = pTimeStampMicroSeconds;
    }

    public final long getTimeStampJavaMillis() {
        // Microseconds below one millisecond are dropped: 10 s and 123456 µs give 10123 ms.
        return timeStampSeconds * 1000 + timeStampMicroSeconds / 1000;
    }

    public final void setTimeStampJavaMillis(final long pTimeStampJavaMillis) {
        timeStampSeconds = pTimeStampJavaMillis / 1000;
        // Only millisecond precision survives, so the microseconds always end up a multiple of
        // 1000: 10123 ms gives 10 s and 123000 µs. A negative argument gives negative fields,
        // which isValid rejects.
        timeStampMicroSeconds = (pTimeStampJavaMillis % 1000) * 1000;
    }

    public final String getTimeStamp(final PCAPTimeFormat pFormat) {
        switch (pFormat) {
        case DATE_AND_TIME:
            // For 123456 µs the date part prints ".123" and the remainder 123456 % 1000 appends
            // "456".
            return dateTimeFormat.format(new Object[] {
                new Date(getTimeStampJavaMillis()),
                getTimeStampMicroSeconds() % 1000
            });
        case TIME_OF_DAY:
            return timeOfDayFormat.format(new Object[] {
                new Date(getTimeStampJavaMillis()),
                getTimeStampMicroSeconds() % 1000
            });
        case SECONDS:
            return secondsFormat.format(new Object[] {
                getTimeStampSeconds(),
                getTimeStampMicroSeconds()
            });
        default:
            throw new IllegalStateException("unsupported case: " + pFormat);
        }
    }

    public final long getIncludedOctetCount() {
        return includedOctetCount;
    }

    public final void setIncludedOctetCount(final long pIncludedOctetCount) {
        includedOctetCount = pIncludedOctetCount;
    }

    public final long getOriginalOctetCount() {
        return originalOctetCount;
    }

    public final void setOriginalOctetCount(final long pOriginalOctetCount) {
        originalOctetCount = pOriginalOctetCount;
    }

    public final boolean isTruncated() {
        return includedOctetCount < originalOctetCount;
    }

    /**
     * Seconds and original count must fit an unsigned 32-bit range, and microseconds must stay
     * below one second. The included count may exceed neither the original count nor the file's
     * maximum packet size.
     */
    public final boolean isValid() {
        return 0 <= timeStampSeconds && timeStampSeconds <= 0xFFFFFFFFL
            && 0 <= timeStampMicroSeconds && timeStampMicroSeconds < 1000000
            && 0 <= includedOctetCount && includedOctetCount <= originalOctetCount
            && includedOctetCount <= fileHeader.getMaxPacketOctetCount()
            && 0 <= originalOctetCount && originalOctetCount <= 0xFFFFFFFFL;
    }

    /**
     * Returns false for null. Otherwise seconds decide, and microseconds are compared only on a
     * tie, so an equal timestamp is not "before".
     */
    public final boolean isBefore(final PCAPPacketHeaderInfo pOther) {
        boolean lBefore = false;
        if (pOther != null) {
            final long lOtherSeconds = pOther.getTimeStampSeconds();
            lBefore = timeStampSeconds < lOtherSeconds
                || (timeStampSeconds == lOtherSeconds && timeStampMicroSeconds < pOther.getTimeStampMicroSeconds());
        }
        return lBefore;
    }

    /**
     * Only an object of exactly this class can be equal; the field comparison is left to isEqual.
     */
    public final boolean equals(final Object pObj) {
        if (pObj == this) {
            return true;
        } else if (pObj == null || getClass() != pObj.getClass()) {
            return false;
        } else {
            return isEqual(pObj);
        }
    }

    /**
     * The file header is not compared, so records with the same numbers from different files are
     * equal. computeHashCode skips it as well, which keeps hashCode consistent.
     */
    protected boolean isEqual(final Object pObj) {
        final PCAPPacketHeaderImpl lPH = (PCAPPacketHeaderImpl)pObj;
        return timeStampSeconds == lPH.timeStampSeconds
            && timeStampMicroSeconds == lPH.timeStampMicroSeconds
            && includedOctetCount == lPH.includedOctetCount
            && originalOctetCount == lPH.originalOctetCount;
    }

    public final int hashCode() {
        // The class hash is mixed in to match the exact-class test in equals.
        return HashTool.combine(getClass().hashCode(), computeHashCode());
    }

    protected int computeHashCode() {
        return HashTool.combine(new int[] {
            HashTool.compute(timeStampSeconds),
            HashTool.compute(timeStampMicroSeconds),
            HashTool.compute(includedOctetCount),
            HashTool.compute(originalOctetCount)
        });
    }

    public String toString() {
        final StringBuilder lBuffer = new StringBuilder("PCAP-Packet");
        lBuffer.append('(');
        lBuffer.append("sec=").append(timeStampSeconds);
        lBuffer.append(", usec=").append(timeStampMicroSeconds);
        lBuffer.append(", incl=").append(includedOctetCount);
        lBuffer.append(", orig=").append(originalOctetCount);
        lBuffer.append(')');
        return lBuffer.toString();
    }

}
