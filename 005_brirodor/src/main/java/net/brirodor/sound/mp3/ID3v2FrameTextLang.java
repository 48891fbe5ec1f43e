package net.brirodor.sound.mp3;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import net.brirodor.util.DuplicateTool;

/**
 * Support for ID3v2 frames with a language and a single text.
 */
public final class ID3v2FrameTextLang extends ID3v2FrameTextBaseSingle {
    //--CONSTRUCTORS-------------------------------------------------------------------------------

    /**
     * Constructor for blank frame.
     * @param pHeader the frame header
     */
    public ID3v2FrameTextLang(final ID3v2FrameHeader pHeader) {
        super(pHeader);
    }

    /**
     * Blank frame Constructor. 
     * @param pSpec the spec to create the header for
     */
    public ID3v2FrameTextLang(final ID3v2Spec pSpec) {
        // Such a frame is always created with the USER meaning.
        this(pSpec.createHeaderFor(ID3v2FrameMeaning.USER));
    }

    /**
     * General-Purpose Constructor.
     * @param pSpec the spec to create the header for
     * @param pText text
     * @param pLanguage language
     */
    public ID3v2FrameTextLang(final ID3v2Spec pSpec, final String pText, final String pLanguage) {
        this(pSpec);
        // Frames built from strings always use UTF-8.
        setText(new ID3v2Text(ID3v2TextEncoding.UTF_8, pText, pLanguage));
    }

   /**
     * Copy-Constructor.
     * @param pToCopy source frame
     */
    public ID3v2FrameTextLang(final ID3v2FrameTextLang pToCopy) {
        super(pToCopy);
    }

    //--OVERRIDDEN METHODS-------------------------------------------------------------------------
    
    /*
     * @see ID3v2Frame#duplicate()
     */
    @Override
    public ID3v2FrameTextLang duplicate() {
        return DuplicateTool.checkDuplicated(this, new ID3v2FrameTextLang(this));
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
        // The language field is always 3 bytes, counted whether or not it is meaningful.
        bytesLeft -= 3;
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
        writeLanguage(pOut, txt);
        // text (remaining bytes)
        writeNullTerminatedText(pOut, enc, txt);
    }
}
