/*
 * Immutable pointer that pairs a byte offset with a playback position held in one signed long: a
 * value of zero or more is a time in milliseconds, and a negative value is a sample number stored
 * negated. A separate double keeps fractional milliseconds for time pointers and is zero for
 * sample pointers. Four shared comparators order pointers by offset, whole milliseconds, exact
 * milliseconds or sample number, and each puts null before any pointer. Equality and hashing use
 * all three fields together with the runtime class.
 */
package net.brirodor.sound;

import java.util.Comparator;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.StringTool;
import net.brirodor.util.TimeInterval;

public final class AudioPointer implements Duplicatable<AudioPointer> {

    public static final Comparator<AudioPointer> OFFSET_COMPARATOR = new OffsetComparator();

    public static final Comparator<AudioPointer> MILLI_COMPARATOR = new MilliComparator();

    public static final Comparator<AudioPointer> EXACT_MILLI_COMPARATOR = new ExactMilliComparator();

    public static final Comparator<AudioPointer> SAMPLE_COMPARATOR = new SampleComparator();

    private final long offset;

    /**
     * Signed position: non-negative for milliseconds, negated sample number otherwise; getMillis
     * returns it raw, so callers check isMillis first.
     */
    private final long millis;

    /**
     * Fractional milliseconds; equal to millis when built from whole milliseconds and 0 for sample
     * pointers.
     */
    private final double exactMillis;

    public AudioPointer(long pnOffset, long pnMillis) {
        offset = ArgumentTool.nonNegativeValue(pnOffset, "pnOffset");
        millis = ArgumentTool.nonNegativeValue(pnMillis, "pnMillis");
        exactMillis = millis;
    }

    public AudioPointer(long pnOffset, double pnExactMillis) {
        offset = ArgumentTool.nonNegativeValue(pnOffset, "pnOffset");
        exactMillis = ArgumentTool.nonNegativeValue(pnExactMillis, "pnExactMillis");
        // The cast truncates toward zero, so 12.9 ms gives millis 12 while exactMillis keeps 12.9.
        millis = (long)exactMillis;
    }

    public AudioPointer(long pnOffset, long pnPointer, boolean pbIsMillis) {
        offset = ArgumentTool.nonNegativeValue(pnOffset, "pnOffset");
        long nBaseValue = ArgumentTool.nonNegativeValue(pnPointer, "pnPointer");
        // Sample numbers are stored negated so isMillis can tell the two modes apart; sample 500
        // becomes -500. With pnPointer 0 both modes store 0, and isMillis then reports true.
        millis = (pbIsMillis ? nBaseValue : -nBaseValue);
        exactMillis = (pbIsMillis ? (double)nBaseValue : 0);
    }

    public AudioPointer(AudioPointer pExisting) {
        offset = pExisting.offset;
        millis = pExisting.millis;
        exactMillis = pExisting.exactMillis;
    }

    @Override
    public AudioPointer duplicate() {
        return DuplicateTool.checkDuplicated(this, new AudioPointer(this));
    }

    public final long getOffset() {
        return offset;
    }

    public final boolean isMillis() {
        return (millis >= 0L);
    }

    public final long getMillis() {
        return millis;
    }

    public final double getExactMillis() {
        return exactMillis;
    }

    public final long getSample() {
        // Negation undoes the constructor's encoding; on a time pointer this returns the negated
        // milliseconds.
        return -millis;
    }

    @Override
    public final boolean equals(Object pO) {
        if (pO == this) {
            return true;
        }
        // An exact class match rather than instanceof keeps equality symmetric and agrees with the
        // class hash mixed into hashCode.
        return ((pO != null) && (getClass() == pO.getClass()) && isEqual(pO));
    }

    protected boolean isEqual(final Object pO) {
        final AudioPointer pOther = (AudioPointer)pO;
        return ((offset == pOther.offset) && (millis == pOther.millis) && (exactMillis == pOther.exactMillis));
    }

    @Override
    public final int hashCode() {
        return HashTool.combine(getClass().hashCode(), computeHashCode());
    }

    protected int computeHashCode() {
        return HashTool.combine(new int[]{HashTool.compute(offset), HashTool.compute(millis), HashTool.compute(exactMillis)});
    }

    @Override
    public String toString() {
        // Time pointers show the formatted duration followed by the exact milliseconds in
        // parentheses; sample pointers show only the sample number.
        return (StringTool.toHexString(offset, 4, true) + ": " + (millis >= 0L ? TimeInterval.formatDuration(millis) : Long.toString(-millis)) + (millis >= 0L ? " (" + exactMillis + " ms)" : ""));
    }

    private static final class OffsetComparator implements Comparator<AudioPointer> {

        @Override
        public final int compare(final AudioPointer pP1, final AudioPointer pP2) {
            if (pP1 == pP2) {
                return 0;
            }
            // Null sorts before any pointer; two nulls are caught by the identity check above and
            // compare equal.
            if (pP1 == null) {
                return -1;
            }
            if (pP2 == null) {
                return 1;
            }
            long n1 = pP1.offset;
            long n2 = pP2.offset;
            return (n1 == n2 ? 0 : (n1 < n2 ? -1 : 1));
        }

    }

    private static final class MilliComparator implements Comparator<AudioPointer> {

        @Override
        public final int compare(final AudioPointer pP1, final AudioPointer pP2) {
            if (pP1 == pP2) {
                return 0;
            }
            if (pP1 == null) {
                return -1;
            }
            if (pP2 == null) {
                return 1;
            }
            long n1 = pP1.millis;
            long n2 = pP2.millis;
            // Sample pointers are stored negative, so here they come before all time pointers, and
            // among themselves they fall in descending sample order (-20 before -10).
            return (n1 == n2 ? 0 : (n1 < n2 ? -1 : 1));
        }

    }

    private static final class ExactMilliComparator implements Comparator<AudioPointer> {

        @Override
        public final int compare(final AudioPointer pP1, final AudioPointer pP2) {
            if (pP1 == pP2) {
                return 0;
            }
            if (pP1 == null) {
                return -1;
            }
            if (pP2 == null) {
                return 1;
            }
            // Every sample pointer has exactMillis 0, so sample pointers compare equal to one
            // another and to a time pointer at 0 ms.
            return Double.compare(pP1.exactMillis, pP2.exactMillis);
        }

    }

    private static final class SampleComparator implements Comparator<AudioPointer> {

        @Override
        public final int compare(final AudioPointer pP1, final AudioPointer pP2) {
            if (pP1 == pP2) {
                return 0;
            }
            if (pP1 == null) {
                return -1;
            }
            if (pP2 == null) {
                return 1;
            }
            long n1 = pP1.millis;
            long n2 = pP2.millis;
            // Inverting the order on the stored value sorts by sample number ascending: stored -10
            // (sample 10) against -20 (sample 20) yields -1. Time pointers are stored
            // non-negative, so they sort before all sample pointers.
            return (n1 == n2 ? 0 : (n1 > n2 ? -1 : 1));
        }

    }

}
