/*
 * Holds one MPEG audio frame as a header and the raw bytes of that frame, and is checked once at
 * construction: the header must be non-null and valid, and the byte block's size must equal the
 * header's declared frame size. All fields are final, and the accessors return the stored objects.
 * Validity and file offset come from the header. Equality and hashing cover both parts. The text
 * form shows only the header.
 */
package net.brirodor.sound.mp3;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Binary;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.HashTool;

public final class MPEGAudioFrame implements Duplicatable<MPEGAudioFrame>
{
// data members
    private final MPEGAudioFrameHeader header;
    private final Binary frameData;

// construction
    public
    MPEGAudioFrame(final MPEGAudioFrameHeader pHeader,
                   final Binary pFrameData)
    {
        // The null check must come before isValid and getFrameSize are called on the header below.
        header = ArgumentTool.nonNullArgument(pHeader, "pHeader");

        if (!header.isValid())
        { throw new IllegalArgumentException("pHeader must be valid"); }

        frameData = ArgumentTool.nonNullArgument(pFrameData, "pFrameData");

        // A header declaring 417 bytes paired with a 418-byte block is rejected here.
        if (header.getFrameSize() != frameData.getSize())
        {
            throw new IllegalArgumentException(
                    "pHeader declares a frame size of " +
                    header.getFrameSize() +
                    " bytes, but the given frame is of size " +
                    frameData.getSize());
        }
    }

    public
    MPEGAudioFrame(final MPEGAudioFrame pFrame)
    {
        // Runs none of the constructor's checks and relies on the source frame having passed them;
        // a null pFrame fails with NullPointerException on the field access.
        header = pFrame.header.duplicate();
        frameData = pFrame.frameData.duplicate();
    }

// information
    @Override
    public MPEGAudioFrame
    duplicate()
    {
        return(DuplicateTool.checkDuplicated(this, new MPEGAudioFrame(this)));
    }

    public final boolean
    isValid()
    {
        return(header.isValid());
    }

    public final long
    getOffsetInFile()
    {
        return(header.getOffsetInFile());
    }

    public final MPEGAudioFrameHeader
    getHeader()
    {
        return(header);
    }

    public final Binary
    getFrameData()
    {
        return(frameData);
    }

// equality handling
    @Override
    public final boolean
    equals(Object pObject)
    {
        if (pObject == this)
        { return(true); }

        else if (pObject == null)
        { return(false); }

        else if (getClass() != pObject.getClass())
        { return(false); }

        else
        { return(isEqual(pObject)); }
    }

    protected boolean
    isEqual(final Object pObject)
    {
        final MPEGAudioFrame aOther = (MPEGAudioFrame)pObject;

        return(header.equals(aOther.header) &&
               frameData.equals(aOther.frameData));
    }

// hash code generation
    @Override
    public final int
    hashCode()
    {
        // Mixes the class's hash with the field hash.
        return(HashTool.combine(getClass().hashCode(), computeHashCode()));
    }

    protected int
    computeHashCode()
    {
        return(HashTool.combine(header.hashCode(),
                                frameData.hashCode()));
    }

// output
    @Override
    public String
    toString()
    {
        // Frame bytes are left out of the text.
        return(header.toString());
    }
}
