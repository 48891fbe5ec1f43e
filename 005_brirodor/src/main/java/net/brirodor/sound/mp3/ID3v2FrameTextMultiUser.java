package net.brirodor.sound.mp3;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import net.brirodor.util.DuplicateTool;

/**
 * Support for ID3v2 TXXX frame - similar to ID3v2FrameTextMulti but with
 * description in first element. Same  field content is interpreted as frame meaning defines.
 */
public final class ID3v2FrameTextMultiUser extends ID3v2FrameTextBaseMultiDescr {
    //--CONSTRUCTORS-------------------------------------------------------------------------------

   /**
     * Constructor for blank TXXX frame.
     */
    public ID3v2FrameTextMultiUser() {
        // Blank frames of this kind are always TXXX with a V4 header.
        this(ID3v2Specs.V4.createHeaderFor(ID3v2FrameMeaning.TXXX));
    }

    /**
     * Constructor for blank frame.
     * @param pHeader the frame header
     */
    public ID3v2FrameTextMultiUser(final ID3v2FrameHeader pHeader) {
        super(pHeader);
    }

    /**
     * General-Purpose Constructor.
     * @param pDescription the description
     * @param pValue the main text
     */
    public ID3v2FrameTextMultiUser(final String pDescription, final String pValue) {
        this();
        setDescription(new ID3v2Text(pDescription));
        setMainText(pValue);
    }

    /**
     * Copy-Constructor.
     * @param pToCopy source frame
     */
    public ID3v2FrameTextMultiUser(final ID3v2FrameTextMultiUser pToCopy) {
        super(pToCopy);
    }

    //--OVERRIDDEN METHODS-------------------------------------------------------------------------

    /*
     * @see ID3v2Frame#duplicate()
     */
    @Override
    public ID3v2FrameTextMultiUser duplicate() {
        return DuplicateTool.checkDuplicated(this, new ID3v2FrameTextMultiUser(this));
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
        // description (variable size, null-terminated)
        final ID3v2Text descr = readNullTerminatedText(pIn, enc, null, rr);
        setDescription(descr);
        bytesLeft -= rr[0];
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
        // description
        writeNullTerminatedText(pOut, enc, getDescription());
        // strings
        for (final ID3v2Text txt : getTexts()) {
            writeNullTerminatedText(pOut, enc, txt);
        }
    }
}
