package net.brirodor.sound.mp3;

import java.util.ArrayList;

import net.brirodor.util.Assignable;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * The {@link FixedPlayList} is a {@link PlayList} used to play one specific set of MP3 files, specified by entries added by {@link #add(MP3MetaData)}.
 * <p>
 * The {@link FixedPlayList} supports (optional) repetition of the playlist. The order of playback is always the order in which entries are added to the {@link FixedPlayList}.
 * If repetition is disabled (the default state), the {@link FixedPlayList} can be reset to playback again from start by calling {@link #restart()}.
 * </p>
 */
public class FixedPlayList implements Assignable<FixedPlayList>, Duplicatable<FixedPlayList>, PlayList {
    /**
     * Indicates if the playlist should be repeated after all songs have been played.
     */
    private boolean repeat;

    /**
     * The zero-based index of the next entry to return from {@link #next()}.
     */
    private int position;

    /**
     * The list of all playable entries in this playlist.
     */
    private ArrayList<MP3MetaData> entries;

    public FixedPlayList() {
        this.entries = new ArrayList<>();
    }

    public FixedPlayList(final FixedPlayList pOther) {
        this.copyFrom(pOther);
    }

    @Override
    public FixedPlayList duplicate() {
        return DuplicateTool.checkDuplicated(this, new FixedPlayList(this));
    }

    public final boolean isRepeat() {
        return this.repeat;
    }

    public final void setRepeat(final boolean repeat) {
        this.repeat = repeat;
    }

    /**
     * Adds the given MP3 - Meta Data to the {@link FixedPlayList}.
     * @param mp3Meta the MP3 - Meta Data to add to the {@link FixedPlayList}.
     */
    public final void add(final MP3MetaData mp3Meta) {
        this.entries.add(mp3Meta);
    }

    /**
     * Restarts this {@link FixedPlayList}.
     */
    public final void restart() {
        this.position = 0;
    }

    @Override
    public final boolean hasNext() {
        // With repeat on, this stays true even for an empty list, and next() then throws.
        return this.position < this.entries.size() || this.repeat;
    }

    @Override
    public final MP3MetaData next() throws IllegalStateException {
        // Wrap to the start before reading, so a repeating list cycles without the caller calling
        // restart().
        if (this.repeat && (this.position >= this.entries.size())) {
            this.restart();
        }

        MP3MetaData result;
        if (this.position < this.entries.size()) {
            result = this.entries.get(this.position);
            this.position++;
        } else {
            // Only reached when the list is exhausted without repeat, or when repeat is on and the
            // list is empty.
            throw new IllegalStateException("no more entries");
        }

        return result;
    }

    @Override
    public final void assign(final FixedPlayList pOther) {
        // The exact classes must match, so a subclass instance is never assigned into a base
        // instance or the reverse.
        if (this.getClass() != pOther.getClass()) {
            throw new ClassCastException("cannot assign " + pOther.getClass() + " to " + this.getClass());
        } else if (pOther != this) {
            this.doAssign(pOther);
        }
    }

    protected void doAssign(final Object pOther) {
        this.copyFrom((FixedPlayList) pOther);
    }

    @Override
    public final boolean equals(final Object pOther) {
        if (pOther == this) {
            return true;
        } else if ((pOther == null) || (this.getClass() != pOther.getClass())) {
            return false;
        } else {
            return this.isEqual(pOther);
        }
    }

    protected boolean isEqual(final Object pOther) {
        final FixedPlayList pOther1 = (FixedPlayList) pOther;
        // Position takes part in equality, so two lists with the same entries at different
        // playback points are not equal.
        return EqualTool.equals(this.repeat, pOther1.repeat) && EqualTool.equals(this.position, pOther1.position) && EqualTool.equals(this.entries, pOther1.entries);
    }

    @Override
    public final int hashCode() {
        return HashTool.combine(this.getClass().hashCode(), this.computeHashCode());
    }

    protected int computeHashCode() {
        final int[] compHashCodes = new int[3];
        compHashCodes[0] = HashTool.compute(this.repeat);
        compHashCodes[1] = HashTool.compute(this.position);
        compHashCodes[2] = HashTool.compute(this.entries);
        return HashTool.combine(compHashCodes);
    }

    private void copyFrom(final FixedPlayList pOther) {
        this.repeat = pOther.repeat;
        this.position = pOther.position;
        // Entries are duplicated, so later add() calls on the source do not change this copy.
        this.entries = DuplicateTool.duplicateList(pOther.entries);
    }
}
