/*
 * Adds a description text to the single-text content, and the description's string becomes the
 * frame's uniqueness specifier. Each override first deals with the description and then hands over
 * to the single-text behaviour. This includes taking content from, and comparing against,
 * multi-text frames that carry a description. checkDataValid requires both a text and a
 * description.
 */
package net.brirodor.sound.mp3;

import java.io.PrintWriter;
import java.util.List;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * Abstract base class for all ID3v2 frames that have a single main text with a
 * description field.
 */
public abstract class ID3v2FrameTextBaseSingleDescr extends ID3v2FrameTextBaseSingle {
    //--PRIVATE FIELDS-----------------------------------------------------------------------------

    /** The description of the main text. */
    private ID3v2Text description;

    //--CONSTRUCTORS-------------------------------------------------------------------------------

    /**
     * Constructor for blank frame.
     * @param pHeader the frame header
     */
    protected ID3v2FrameTextBaseSingleDescr(final ID3v2FrameHeader pHeader) {
        super(pHeader);
    }

    /**
     * Copy-Constructor.
     * @param pToCopy source frame
     */
    protected ID3v2FrameTextBaseSingleDescr(final ID3v2FrameTextBaseSingleDescr pToCopy) {
        super(pToCopy);
        // The description is duplicated, so the copy does not share it with the source.
        this.description = pToCopy.description == null ? null : pToCopy.description.duplicate();
    }

    //--OVERRIDDEN METHODS-------------------------------------------------------------------------

    @Override
    public String getUniquenessSpecifier() {return this.description == null ? null :  this.description.getText();}
    
    public final ID3v2Text getDescription() {return this.description;}
    public final void      setDescription(final ID3v2Text pDescription) {this.description = pDescription;}

    /**
     * @see ID3v2Frame#adaptContentFrom(net.brirodor.sound.mp3.ID3v2Frame)
     */
    @Override
    public boolean adaptContentFrom(final ID3v2Frame pOther) {
        if (pOther instanceof ID3v2FrameTextBaseSingleDescr) {
            final ID3v2FrameTextBaseSingleDescr other = (ID3v2FrameTextBaseSingleDescr)pOther;
            // The description is assigned before super runs, so it stays changed whatever super
            // returns, and the object is shared, not duplicated.
            this.description = other.description;
            return super.adaptContentFrom(pOther);
        }
        else if (pOther instanceof ID3v2FrameTextBaseMultiDescr) {
            final ID3v2FrameTextBaseMultiDescr other = (ID3v2FrameTextBaseMultiDescr)pOther;
            this.description = other.getDescription();
            return super.adaptContentFrom(pOther);
        }
        return false;
    }

    /**
     * @see ID3v2Frame#hasSameContentAs(net.brirodor.sound.mp3.ID3v2Frame)
     */
    @Override
    public boolean hasSameContentAs(final ID3v2Frame pOther) {
         if (pOther instanceof ID3v2FrameTextBaseSingleDescr) {
            final ID3v2FrameTextBaseSingleDescr other = (ID3v2FrameTextBaseSingleDescr)pOther;
             // Equal content needs both the main text and the description to match by content.
             return super.hasSameContentAs(pOther) 
                 && ID3v2Text.haveSameContent(this.description, other.description);
        }
        else if (pOther instanceof ID3v2FrameTextBaseMultiDescr) {
            final ID3v2FrameTextBaseMultiDescr other = (ID3v2FrameTextBaseMultiDescr)pOther;
            return super.hasSameContentAs(pOther) 
                && ID3v2Text.haveSameContent(this.description, other.getDescription());
        }
        return false;
   }
    
    @Override
    public void reportConsistencyProblemsInto(final List<MP3Exception> pInto) {
        super.reportConsistencyProblemsInto(pInto);
    }

    @Override
    public void checkDataValid() throws MP3Exception {
        super.checkDataValid();
        // Runs after the text check in super, so a frame missing both reports the text first.
        if (this.description == null) {
            throw new MP3Exception("description invalid");
        }
    }

    @Override
    protected boolean isEqual(Object pOther) {
        final ID3v2FrameTextBaseSingleDescr other = (ID3v2FrameTextBaseSingleDescr)pOther;
        // Assumes pOther is this class; the description is compared after the fields of super.
        return super.isEqual(pOther)
            && EqualTool.equals(this.description, other.description);
    }

    @Override
    protected int computeHashCode() {
        return HashTool.combine(super.computeHashCode(), HashTool.compute(this.description));
    }

    @Override
    public String toString() {
        // String concatenation prints "null" when no description is set.
        return super.toString() + " [" + this.description + "]";
    }

    /**
     * Dump text fields to given writer
     * @param pTo target writer
     */
    @Override
    protected void dumpText(final PrintWriter pTo) {
        // The description is dumped first, since super then dumps the main text.
        dumpText(pTo, this.description, "descr");
        super.dumpText(pTo);
    }
}
