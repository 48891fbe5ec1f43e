/*
 * Holds a frame's content as a single ID3v2Text, which stays null until set and fails
 * checkDataValid while null. getMainText and setMainText convert between that text and a plain
 * string. adaptContentFrom and hasSameContentAs also accept multi-text frames, but only through
 * their main text string. readSingle and writeSingle give subclasses the byte layout of one
 * encoding byte followed by one null-terminated text, recording leftover bytes as ignored content.
 */
package net.brirodor.sound.mp3;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * Abstract base class for all ID3v2 frames that have a single main text.
 */
public abstract class ID3v2FrameTextBaseSingle extends ID3v2FrameTextBase {
    //--PRIVATE FIELDS-----------------------------------------------------------------------------

    /** The main text. */
    private ID3v2Text text;

    //--CONSTRUCTORS-------------------------------------------------------------------------------

    /**
     * Constructor for blank frame.
     * @param pHeader the frame header
     */
    protected ID3v2FrameTextBaseSingle(final ID3v2FrameHeader pHeader) {
        super(pHeader);
    }

    /**
     * Copy-Constructor.
     * @param pToCopy source frame
     */
    protected ID3v2FrameTextBaseSingle(final ID3v2FrameTextBaseSingle pToCopy) {
        super(pToCopy);
        // The text is duplicated, so the copy and the source do not share one text object.
        this.text = pToCopy.text == null ? null : pToCopy.text.duplicate();
    }

    //--OVERRIDDEN METHODS-------------------------------------------------------------------------

    /**
     * Get main text.
     */
    @Override
    public final String getMainText() {
        return this.text == null ? null : this.text.getText();
    }
    /**
     * Set main text.
     */
    @Override
    public final void setMainText(final String pMainText, final String pLang) {
        // A null string clears the text. Otherwise a new text is built with the given language.
        this.text = pMainText == null ? null : new ID3v2Text(pMainText, pLang);
    }

    public final ID3v2Text getText() {return this.text;}
    public final void      setText(final ID3v2Text pNew) {this.text = pNew;}

    /**
     * @see ID3v2Frame#adaptContentFrom(net.brirodor.sound.mp3.ID3v2Frame)
     */
    @Override
    public boolean adaptContentFrom(final ID3v2Frame pOther) {
        if (pOther instanceof ID3v2FrameTextBaseSingle) {
            final ID3v2FrameTextBaseSingle other = (ID3v2FrameTextBaseSingle)pOther;
            // Unlike the copy constructor, this shares the other frame's text object instead of
            // duplicating it.
            this.text = other.text;
            return true;
        }
        else if (pOther instanceof ID3v2FrameTextBaseMulti) {
            final ID3v2FrameTextBaseMulti other = (ID3v2FrameTextBaseMulti)pOther;
            // Takes over the multi-text frame's main text string, not its text objects.
            setMainText(other.getMainText());
            return true;
        }
        return false;
    }

    /**
     * @see ID3v2Frame#hasSameContentAs(net.brirodor.sound.mp3.ID3v2Frame)
     */
    @Override
    public boolean hasSameContentAs(final ID3v2Frame pOther) {
        if (pOther instanceof ID3v2FrameTextBaseSingle) {
            final ID3v2FrameTextBaseSingle other = (ID3v2FrameTextBaseSingle)pOther;
            return ID3v2Text.haveSameContent(this.text, other.text);
        }
        else if (pOther instanceof ID3v2FrameTextBaseMulti) {
            final ID3v2FrameTextBaseMulti other = (ID3v2FrameTextBaseMulti)pOther;
            // Against a multi-text frame only the main text strings are compared.
            return EqualTool.equals(getMainText(), other.getMainText());
        }
        return false;
    }

    @Override
    public void reportConsistencyProblemsInto(final List<MP3Exception> pInto) {
        super.reportConsistencyProblemsInto(pInto);
        reportTextConsistencyProblemsInto(pInto, this.text);
    }

    @Override
    public void checkDataValid() throws MP3Exception {
        super.checkDataValid();
        if (this.text == null) {
            throw new MP3Exception("text invalid");
        }
    }

    /**
     * Dump text fields to given writer
     * @param pTo target writer
     */
    @Override
    protected void dumpText(final PrintWriter pTo) {
        dumpText(pTo, this.text, "text");
        super.dumpText(pTo);
    }

    @Override
    protected boolean isEqual(Object pOther) {
        final ID3v2FrameTextBaseSingle other = (ID3v2FrameTextBaseSingle)pOther;
        return super.isEqual(pOther)
            && EqualTool.equals(this.text, other.text);
    }

    @Override
    protected int computeHashCode() {
        return HashTool.combine(super.computeHashCode(), HashTool.compute(this.text));
    }

    //--SPECIFIC METHODS---------------------------------------------------------------------------

    protected final void readSingle(final DataInput pIn, final int pMaxCount) throws IOException, MP3Exception {
        // rr[0] receives the number of bytes the text read consumed. For example, pMaxCount 10
        // minus 1 encoding byte minus 6 text bytes leaves 3 bytes recorded as ignored.
        int bytesLeft = pMaxCount;
        final int[] rr = new int[1];
        // encoding (1 byte)
        final ID3v2TextEncoding enc = readEncoding(pIn);
        bytesLeft -= 1;
        // text (remaining bytes)
        final ID3v2Text txt = readNullTerminatedText(pIn, enc, null, rr);
        setText(txt);
        bytesLeft -= rr[0];
        setIgnoredContentBytes(bytesLeft);
    }

    protected final void writeSingle(final DataOutput pOut) throws IOException, MP3Exception {
        // encoding (1 byte)
        final ID3v2Text txt = getText();
        // The encoding is chosen from the text being written, and the same encoding is then used
        // for the text bytes.
        final ID3v2TextEncoding enc = getEncodingToWrite(txt);
        writeEncoding(pOut, enc);
        // text (remaining bytes)
        writeNullTerminatedText(pOut, enc, txt);
    }
}
