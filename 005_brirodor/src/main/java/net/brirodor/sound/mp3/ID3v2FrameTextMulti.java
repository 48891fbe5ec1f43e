package net.brirodor.sound.mp3;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import net.brirodor.util.DuplicateTool;

/**
 * Support for ID3v2 text frames with variable number of strings without description.
 * Field content is interpreted as frame meaning defines.
 */
public final class ID3v2FrameTextMulti extends ID3v2FrameTextBaseMulti {
    //--CONSTRUCTORS-------------------------------------------------------------------------------

    /**
     * Constructor for blank frame.
     * @param pHeader the frame header
     */
    public ID3v2FrameTextMulti(final ID3v2FrameHeader pHeader) {
        super(pHeader);
    }

    /**
     * Blank frame Constructor. 
     * @param pMeaning the frames meaning
     */
    public ID3v2FrameTextMulti(final ID3v2FrameMeaning pMeaning) {
        // Frames created from a meaning alone always get a V4 header.
        this(ID3v2Specs.V4.createHeaderFor(pMeaning));
    }

    /**
     * General-Purpose Constructor.
     * @param pMeaning the frames meaning
     * @param pFirst the main text
     */
    public ID3v2FrameTextMulti(final ID3v2FrameMeaning pMeaning, final String pFirst) {
        this(pMeaning);
        setMainText(pFirst);
    }

    /**
     * Copy-Constructor.
     * @param pToCopy source frame
     */
    public ID3v2FrameTextMulti(final ID3v2FrameTextMulti pToCopy) {
        super(pToCopy);
    }

    //--OVERRIDDEN METHODS-------------------------------------------------------------------------
    
    /*
     * @see ID3v2Frame#duplicate()
     */
    @Override
    public ID3v2FrameTextMulti duplicate() {
        return DuplicateTool.checkDuplicated(this, new ID3v2FrameTextMulti(this));
    }

    /**
     * @see ID3v2Frame#readFrom(java.io.DataInput, int)
     */
    @Override
    public final void readFrom(final DataInput pIn, final int pMaxCount)
    throws IOException, MP3Exception {
        // Old texts are removed so that reading appends only what is in the frame.
        clear();
        int bytesLeft = pMaxCount;
        final int[] rr = new int[1];
        // encoding (1 byte)
        final ID3v2TextEncoding enc = readEncoding(pIn);
        bytesLeft -= 1;
        // more null-terminated encoded strings
        while (bytesLeft > 0) {
            final ID3v2Text txt = readNullTerminatedText(pIn, enc, null, rr);
            addText(txt);
            bytesLeft -= rr[0];
        }
        setIgnoredContentBytes(0);
    }

    /**
     * @see ID3v2Frame#writeTo(java.io.DataOutput, net.brirodor.sound.mp3.ID3v2Spec)
     */
    @Override
    public final void writeTo(final DataOutput pOut, final ID3v2Spec pSpec)
    throws IOException, MP3Exception {
        // encoding (1 byte)
        final ID3v2TextEncoding enc = getEncodingToWrite(getFirstText());
        writeEncoding(pOut, enc);
        // strings
        for (final ID3v2Text txt : getTexts()) {
            writeNullTerminatedText(pOut, enc, txt);
        }
    }
}
