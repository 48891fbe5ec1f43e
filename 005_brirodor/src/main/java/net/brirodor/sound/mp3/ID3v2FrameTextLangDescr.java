package net.brirodor.sound.mp3;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import net.brirodor.util.DuplicateTool;

/**
 * Support for ID3v2 frames with a language, a description and a single text.
 */
public final class ID3v2FrameTextLangDescr extends ID3v2FrameTextBaseSingleDescr {
    //--CONSTRUCTORS-------------------------------------------------------------------------------

    /**
     * Constructor for blank frame.
     * @param pHeader the frame header
     */
    public ID3v2FrameTextLangDescr(final ID3v2FrameHeader pHeader) {
        super(pHeader);
    }

    /**
     * Blank frame Constructor. 
     * @param pSpec the spec to create the header for
     * @param pMeaning the frames meaning
     */
    public ID3v2FrameTextLangDescr(final ID3v2Spec pSpec, final ID3v2FrameMeaning pMeaning) {
        this(pSpec.createHeaderFor(pMeaning));
    }

    /**
     * General-Purpose Constructor.
     * @param pSpec the spec to create the header for
     * @param pMeaning the frames meaning
     * @param pDescription description
     * @param pText text
     * @param pLang language of description and text
     */
    public ID3v2FrameTextLangDescr(final ID3v2Spec pSpec, final ID3v2FrameMeaning pMeaning,
        final String pDescription, final String pText, final String pLang) {
        this(pSpec, pMeaning);
        // Text and description share one language and use UTF-8.
        setText(new ID3v2Text(ID3v2TextEncoding.UTF_8, pText, pLang));
        setDescription(new ID3v2Text(ID3v2TextEncoding.UTF_8, pDescription, pLang));
    }

    /**
     * Copy-Constructor.
     * @param pToCopy source frame
     */
    public ID3v2FrameTextLangDescr(final ID3v2FrameTextLangDescr pToCopy) {
        super(pToCopy);
    }

    //--OVERRIDDEN METHODS-------------------------------------------------------------------------

    /*
     * @see ID3v2Frame#duplicate()
     */
    @Override
    public ID3v2FrameTextLangDescr duplicate() {
        return DuplicateTool.checkDuplicated(this, new ID3v2FrameTextLangDescr(this));
    }

    /**
     * @see ID3v2Frame#readFrom(java.io.DataInput, int)
     */
    @Override
    public final void readFrom(final DataInput pIn, final int pMaxCount)
    throws IOException, MP3Exception {
        int bytesLeft = pMaxCount;
        final int[] rr = new int[1];
        // encoding (1 byte)
        final ID3v2TextEncoding enc = readEncoding(pIn);
        bytesLeft -= 1;
        // language (3 bytes)
        final String lang = readLanguage(pIn);
        // Example: with pMaxCount 20, 1 + 3 header bytes, a 5-byte description and an 8-byte text
        // leave 3 ignored bytes.
        bytesLeft -= 3;
        // description (variable size, null-terminated)
        final ID3v2Text descr = readNullTerminatedText(pIn, enc, lang, rr);
        setDescription(descr);
        bytesLeft -= rr[0];
        // text (remaining bytes)
        final ID3v2Text txt = readNullTerminatedText(pIn, enc, lang, rr);
        setText(txt);
        bytesLeft -= rr[0];
        setIgnoredContentBytes(bytesLeft);
    }

    /**
     * @see ID3v2Frame#writeTo(java.io.DataOutput, net.brirodor.sound.mp3.ID3v2Spec)
     */
    @Override
    public final void writeTo(final DataOutput pOut, final ID3v2Spec pSpec)
    throws IOException, MP3Exception {
        final ID3v2Text txt = getText();
        final ID3v2TextEncoding enc = getEncodingToWrite(txt);
        // encoding (1 byte)
        writeEncoding(pOut, enc);
        // language (3 bytes)
        writeLanguage(pOut, txt.hasLanguage() ? txt : getDescription());
        // description (variable size, null-terminated)
        writeNullTerminatedText(pOut, enc, getDescription());
        // text (remaining bytes)
        writeNullTerminatedText(pOut, enc, txt);
    }
}
