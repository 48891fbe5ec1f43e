package net.brirodor.sound.mp3;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import net.brirodor.util.DuplicateTool;
import net.brirodor.util.PairOf;
import net.brirodor.util.ReadOnlyList;

/**
 * Support for ID3v2 text frames holding a list of text pairs.
 */
public final class ID3v2FrameTextPairs extends ID3v2FrameTextBasePairs {
    //--CONSTRUCTORS-------------------------------------------------------------------------------

    /**
     * Constructor for blank frame.
    * @param pHeader the frame header
    */
    public ID3v2FrameTextPairs(final ID3v2FrameHeader pHeader) {
        super(pHeader);
    }

    /**
     * Blank frame Constructor. 
     * @param pSpec the spec to create the header for
     * @param pMeaning the frames meaning
     */
    public ID3v2FrameTextPairs(final ID3v2Spec pSpec, final ID3v2FrameMeaning pMeaning) {
        this(pSpec.createHeaderFor(pMeaning));
    }

    /**
     * General-Purpose Constructor.
     * @param pSpec the spec to create the header for
     * @param pMeaning the frames meaning
     * @param pPairs the text pairs to add
     */
    public ID3v2FrameTextPairs(final ID3v2Spec pSpec, final ID3v2FrameMeaning pMeaning, final PairOf<ID3v2Text>... pPairs) {
        this(pSpec, pMeaning);
        if (pPairs != null) {
            for (final PairOf<ID3v2Text> pair : pPairs) {
                // Each pair is copied into a new pair; a null first text raises an error through
                // addTextPair.
                addTextPair(pair.getFirst(), pair.getSecond());
            }
        }
    }

    /**
     * Copy-Constructor.
     * @param pToCopy source frame
     */
    public ID3v2FrameTextPairs(final ID3v2FrameTextPairs pToCopy) {
        super(pToCopy);
       }

    //--OVERRIDDEN METHODS-------------------------------------------------------------------------
    
    /*
     * @see ID3v2Frame#duplicate()
     */
    @Override
    public ID3v2FrameTextPairs duplicate() {
        return DuplicateTool.checkDuplicated(this, new ID3v2FrameTextPairs(this));
    }

    /**
     * @see ID3v2Frame#readFrom(java.io.DataInput, int)
     */
    @Override
    public final void readFrom(final DataInput pIn, final int pMaxCount)
    throws IOException, MP3Exception {
        clear();
        int bytesLeft = pMaxCount;
        final int[] rr = new int[1];
        // encoding (1 byte)
        final ID3v2TextEncoding enc = readEncoding(pIn);
        bytesLeft -= 1;
        // more null-terminated encoded strings
        ID3v2Text firstOfPair = null;
        while (bytesLeft > 0) {
            final ID3v2Text txt = readNullTerminatedText(pIn, enc, null, rr);
            if (firstOfPair == null) {
                firstOfPair = txt;
            }
            else {
                addTextPair(firstOfPair, txt);
                firstOfPair = null;
            }
            bytesLeft -= rr[0];
        }
        if (firstOfPair != null) {
            addTextPair(firstOfPair, null);
        }
        // All bytes are consumed by the loop, so nothing is recorded as ignored.
        setIgnoredContentBytes(0);
    }

    /**
     * @see ID3v2Frame#writeTo(java.io.DataOutput, net.brirodor.sound.mp3.ID3v2Spec)
     */
    @Override
    public void writeTo(final DataOutput pOut, final ID3v2Spec pSpec)
    throws IOException, MP3Exception {
        final ReadOnlyList<PairOf<ID3v2Text>> pairs = getTextPairs();
        // encoding (1 byte)
        final ID3v2TextEncoding enc = getEncodingToWrite(pairs.size() == 0 ? null : pairs.get(0).getFirst());
        writeEncoding(pOut, enc);
        // strings
        for (final PairOf<ID3v2Text> pair : pairs) {
            writeNullTerminatedText(pOut, enc, pair.getFirst());
            final ID3v2Text sec = pair.getSecond();
            // A missing second text is written empty unless its pair is the last one, so the
            // pairing reads back the same.
            if (sec != null || pair != pairs.get(pairs.size() - 1)) {
                writeNullTerminatedText(pOut, enc, sec);
            }
        }
    }
}
