/*
 * Immutable pair of a sample index and a time in milliseconds, both passed through
 * ArgumentTool.nonNegativeValue at construction. Equality and hashing use both fields plus the
 * runtime class, and toString renders the time with an hour-to-millisecond pattern.
 */
package net.brirodor.sound;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.TimeInterval;

public final class AudioPosition implements Duplicatable<AudioPosition> {

    private final int sample;

    private final long millis;

    public AudioPosition(int pnSample, long pnMillis) {
        sample = ArgumentTool.nonNegativeValue(pnSample, "pnSample");
        millis = ArgumentTool.nonNegativeValue(pnMillis, "pnMillis");
    }

    public AudioPosition(AudioPosition pExisting) {
        sample = pExisting.sample;
        millis = pExisting.millis;
    }

    @Override
    public AudioPosition duplicate() {
        return DuplicateTool.checkDuplicated(this, new AudioPosition(this));
    }

    public final int getSample() {
        return sample;
    }

    public final long getMillis() {
        return millis;
    }

    @Override
    public final boolean equals(Object pO) {
        if (pO == this) {
            return true;
        }
        // Requiring the identical class keeps equals symmetric and matches the class hash that
        // hashCode mixes in.
        return ((pO != null) && (getClass() == pO.getClass()) && isEqual(pO));
    }

    protected boolean isEqual(final Object pO) {
        final AudioPosition pOther = (AudioPosition)pO;
        return ((sample == pOther.sample) && (millis == pOther.millis));
    }

    @Override
    public final int hashCode() {
        return HashTool.combine(getClass().hashCode(), computeHashCode());
    }

    protected int computeHashCode() {
        // Combines the sample and time hashes so that positions equal under isEqual always hash
        // alike.
        return HashTool.combine(HashTool.compute(sample), HashTool.compute(millis));
    }

    @Override
    public String toString() {
        return ("sample: " + Integer.toString(sample) + ", time: " + TimeInterval.formatDuration(millis, "H:mm:ss.SSS"));
    }

}
