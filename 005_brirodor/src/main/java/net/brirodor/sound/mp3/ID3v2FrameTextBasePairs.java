/*
 * Keeps a frame's content as an ordered list of text pairs, each with a first text and an optional
 * second text. setMainText parses a comma-separated "key = value" string into that list, and
 * getMainText joins the list back into the same shape. Pairs built here go through addTextPair,
 * which hands the first text to ArgumentTool.nonNullArgument and accepts a null second text. The
 * comparison, validation, dump and hash overrides all walk the list by position, so pair order
 * counts.
 */
package net.brirodor.sound.mp3;

import java.io.PrintWriter;
import java.util.List;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.PairOf;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ShieldableArrayList;

/**
 * Base class for ID3v2 frames whose content consists of a list of
 * pairs of texts.
 */
public abstract class ID3v2FrameTextBasePairs extends ID3v2FrameTextBase {
    //--PRIVATE FIELDS-----------------------------------------------------------------------------

    /** The text pairs. */
    private final ShieldableArrayList<PairOf<ID3v2Text>> textPairs = new ShieldableArrayList();

    //--CONSTRUCTORS-------------------------------------------------------------------------------

    /**
     * Constructor for blank frame.
     * @param pHeader the frame header
     */
    protected ID3v2FrameTextBasePairs(final ID3v2FrameHeader pHeader) {
        super(pHeader);
    }

    /**
     * Copy-Constructor.
     * @param pToCopy source frame
     */
    protected ID3v2FrameTextBasePairs(final ID3v2FrameTextBasePairs pToCopy) {
        super(pToCopy);
        // Adds the source's pair objects themselves, so both frames share them and only the list
        // is separate.
        this.textPairs.addAll(pToCopy.textPairs);
    }

    //--OVERRIDDEN METHODS-------------------------------------------------------------------------

    /**
     * Get main text.
     */
    @Override
    public final String getMainText() {
        // Joins pairs with ", " and writes " = value" only when a second text exists, so pairs
        // (a,b),(c,null) give "a = b, c". An empty list gives "".
        final StringBuilder result = new StringBuilder();
        for (final PairOf<ID3v2Text> pair : this.textPairs) {
            if (result.length() > 0) {
                result.append(", ");
            }
            result.append(pair.getFirst().getText());
            final ID3v2Text sec = pair.getSecond();
            if (sec != null) {
                result.append(" = ");
                result.append(sec.getText());
            }
        }
        return result.toString();
    }
    /**
     * Set main text.
     */
    @Override
    public final void setMainText(final String pMainText, final String pLang) {
        // Clearing first means a null string leaves the frame with no pairs.
        this.textPairs.clear();
        if (pMainText != null) {
            // Without a comma or '=' the whole string becomes one pair's first text, untrimmed.
            if (pMainText.indexOf(',') >= 0 || pMainText.indexOf('=') >= 0) {
                // For "a=1, b", split gives "a=1" and " b", which become pairs ("a","1") and
                // ("b",null). Only the first '=' splits a piece, so "x=y=z" gives ("x","y=z").
                // String.split drops trailing empty pieces, so "a,b," gives two pairs, while
                // "a,,b" gives an empty middle pair ("",null).
                final String[] sa = pMainText.split(",");
                if (sa != null) {
                    for (int i = 0; i < sa.length; i++) {
                        final String pairText = sa[i];
                        final int equalsIndex = pairText.indexOf('=');
                        if (equalsIndex >= 0) {
                            final String sf = pairText.substring(0, equalsIndex);
                            final String ss = pairText.substring(equalsIndex + 1);
                            addTextPair(
                                new ID3v2Text(sf.trim(), pLang),
                                new ID3v2Text(ss.trim(), pLang));
                        }
                        else{
                            addTextPair(
                                new ID3v2Text(pairText.trim(), pLang),
                                null);
                        }
                    }
                }
            }
            else {
                addTextPair(
                    new ID3v2Text(pMainText, pLang),
                    null);
            }
        }
    }

    /**
     * Returns this frame's own list typed as ReadOnlyList, so later changes to the frame show
     * through it.
     */
    public final ReadOnlyList<PairOf<ID3v2Text>> getTextPairs() {return this.textPairs;}

    /**
     * Clear text pairs.
     */
    public final void clear() {
        this.textPairs.clear();
    }

    /**
     * Add text pair.
     * @param pFirst The first text
     * @param pSecond The second text
     */
    public final void addTextPair(final ID3v2Text pFirst, final ID3v2Text pSecond) {
        this.textPairs.add(new PairOf(ArgumentTool.nonNullArgument(pFirst, "pFirst"), pSecond));
    }

    /**
     * @see ID3v2Frame#adaptContentFrom(net.brirodor.sound.mp3.ID3v2Frame)
     */
    @Override
    public boolean adaptContentFrom(final ID3v2Frame pOther) {
        if (pOther instanceof ID3v2FrameTextBasePairs) {
            final ID3v2FrameTextBasePairs other = (ID3v2FrameTextBasePairs)pOther;
            // Replaces the pairs rather than appending. For any other frame type nothing changes
            // and false is returned.
            this.textPairs.clear();
            this.textPairs.addAll(other.textPairs);
            return true;
        }
        return false;
    }

    /**
     * @see ID3v2Frame#hasSameContentAs(net.brirodor.sound.mp3.ID3v2Frame)
     */
    @Override
    public boolean hasSameContentAs(final ID3v2Frame pOther) {
        if (pOther instanceof ID3v2FrameTextBasePairs) {
            final ID3v2FrameTextBasePairs other = (ID3v2FrameTextBasePairs)pOther;
            // Pairs are matched by position, so the same pairs in a different order count as
            // different content.
            final int sz = this.textPairs.size();
            if (sz != other.textPairs.size()) {
                return false;
            }
            for (int i = 0; i < sz; i++) {
                final PairOf<ID3v2Text> p1 = this.textPairs.get(i);
                final PairOf<ID3v2Text> p2 = other.textPairs.get(i);
                if (!ID3v2Text.haveSameContent(p1.getFirst(), p2.getFirst())) {
                    return false;
                }
                // Second texts may be null on either side and are passed to haveSameContent as
                // they are.
                if (!ID3v2Text.haveSameContent(p1.getSecond(), p2.getSecond())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void reportConsistencyProblemsInto(final List<MP3Exception> pInto) {
        super.reportConsistencyProblemsInto(pInto);
        for (final PairOf<ID3v2Text> pair : this.textPairs) {
            reportTextConsistencyProblemsInto(pInto, pair.getFirst());
            // The second text may be null here.
            reportTextConsistencyProblemsInto(pInto, pair.getSecond());
        }
    }

    @Override
    public void checkDataValid() throws MP3Exception {
        super.checkDataValid();
        // An empty list fails validation, even though clear or setMainText(null) can leave the
        // frame empty.
        if (this.textPairs.size() == 0) {
            throw new MP3Exception("text pair list empty");
        }
    }

    /**
     * Dump text fields to given writer
     * @param pTo target writer
     */
    @Override
    protected void dumpText(final PrintWriter pTo) {
        final int sz = this.textPairs.size();
        pTo.println("- pairs:    " + sz);
        if (sz > 0) {
            // Encoding and language are printed once, taken only from the first pair's first text.
            final ID3v2Text first = this.textPairs.get(0).getFirst();
            pTo.println("  encoding: " + first.getEncoding());
            dumpLanguage(pTo, first.getLanguage());
            int i = 0;
            for (final PairOf<ID3v2Text> pair : this.textPairs) {
                // Prints lines such as "  - 0: 'a' = 'b'", or "  - 1: 'c' = null" when a pair has
                // no second text.
                pTo.print("  - " + i + ": '" + pair.getFirst().getText() + "' = ");
                final ID3v2Text sec = pair.getSecond();
                if (sec != null) {
                    pTo.println("'" + sec.getText() + "'");
                }
                else {
                    pTo.println("null");
                }
                i += 1;
            }
        }
        super.dumpText(pTo);
    }

    @Override
    protected boolean isEqual(Object pOther) {
        // The cast assumes the caller has already checked that pOther is of this class.
        final ID3v2FrameTextBasePairs other = (ID3v2FrameTextBasePairs)pOther;
        return super.isEqual(pOther)
            && EqualTool.equals(this.textPairs, other.textPairs);
    }

    @Override
    protected int computeHashCode() {
        return HashTool.combine(super.computeHashCode(), HashTool.compute(this.textPairs));
    }
}
