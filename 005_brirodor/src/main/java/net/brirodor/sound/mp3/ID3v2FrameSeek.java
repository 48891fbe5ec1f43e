package net.brirodor.sound.mp3;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import net.brirodor.util.DuplicateTool;
import net.brirodor.util.HashTool;

/**
 * ID3v2 frame SEEK: Seek frame.<br>
 * <br>
 * Usage: Holds the minimum offset to the next tag.
 * </p>
 * <p>
 * Format-Specification: ID3v2.4.0
 * </p>
 * <p>
 * Content: 4 bytes = minimum offset to next tag </p> */
public final
class
    ID3v2FrameSeek
extends
    ID3v2Frame
{
/**
 * New, uninitialized frame.<br> */
public
ID3v2FrameSeek()
{
    // SEEK exists only in v.4, so the default header is always built from the V4 spec.
    this(ID3v2Specs.V4.createHeaderFor(ID3v2FrameMeaning.SEEK));
}

/**
 * New, uninitialized header.
 * @param   pHeader     the frame header for the frame; must match this frame implementation class
 * @throws  IllegalArgumentException if a problem occurs in completing this class instance */
public
ID3v2FrameSeek(
    final ID3v2FrameHeader  pHeader
    )
{
    super(pHeader);
}

/**
 * New frame that seeks to another tag.
 * @param   pMinimumOffsetToNextTag     minimum offset to the next tag */
public
ID3v2FrameSeek(
    final long          pMinimumOffsetToNextTag
    )
{
    this();
    minimumOffsetToNextTag = pMinimumOffsetToNextTag;
}

/**
 * Copy-Constructor: copy all content from the given frame.
 * @param   pCopyFrom   the frame to copy from
 * @throws  NullPointerException if the given instance is {@code null}. */
public
ID3v2FrameSeek(
    final ID3v2FrameSeek    pCopyFrom
    )
{
    super(pCopyFrom);
    minimumOffsetToNextTag = pCopyFrom.minimumOffsetToNextTag;
}

// **************************************************************************
// * DUPLICATABLE
// **************************************************************************

/**
 * {@inheritDoc}
 * @return  new frame that is independent from the current - meaning that any changes to one of them
 *          does not affect the other one! */
@Override /*Duplicatable*/
public
ID3v2FrameSeek
duplicate()
{
    return DuplicateTool.checkDuplicated(this, new ID3v2FrameSeek(this));
}

// **************************************************************************
// * ACCESSORS

/**
 * Minimum offset to next tag. */
private long minimumOffsetToNextTag;

/**
 * Returns the offset to the subsequent tag.
 * @return  offset to the subsequent tag. */
public final
long
getMinimumOffsetToNextTag()
{
    return minimumOffsetToNextTag;
}

/**
 * Sets the offset to the subsequent tag.
 * @param   pMinimumOffsetToNextTag     offset to the subsequent tag. */
public final
void
setMinimumOffsetToNextTag(
    final long      pMinimumOffsetToNextTag
    )
{
    minimumOffsetToNextTag = pMinimumOffsetToNextTag;
}

// **************************************************************************
// * FRAME

/**
 * Copies the content of the given frame if it is of the same type.
 * @return  See super class {@link ID3v2Frame#adaptContentFrom(ID3v2Frame)}. */
@Override /*ID3v2Frame*/
public
boolean
adaptContentFrom(
    final ID3v2Frame    pCpy
    )
{
    // same type of frame => copy content
    if (pCpy instanceof ID3v2FrameSeek)
    {
        minimumOffsetToNextTag = ((ID3v2FrameSeek)pCpy).minimumOffsetToNextTag;
        return true;
    }
    return false;
}

/**
 * Returns {@code true} if the given frame is of the same type and has the same content.
 * @return  See super class {@link ID3v2Frame#hasSameContentAs(ID3v2Frame)}. */
@Override /*ID3v2Frame*/
public
boolean
hasSameContentAs(
    final ID3v2Frame    pOther
    )
{
    // same type of frame => compare content
    if (pOther instanceof ID3v2FrameSeek)
    {
        final ID3v2FrameSeek that = (ID3v2FrameSeek)pOther;
        return minimumOffsetToNextTag == that.minimumOffsetToNextTag;
    }
    return false;
}

/**
 * Parse the content for a frame with ID {@code SEEK}.<br>
 * {@inheritDoc} */
@Override /*ID3v2Frame*/
public
void
readFrom(
    final DataInput     pIn,
    final int           pAvail
    )
    throws
        java.io.IOException
{
    minimumOffsetToNextTag = 0;
    // Exactly 4 bytes are read whatever pAvail says; a long holds them without sign loss. Example:
    // 00 00 01 00 gives 256.
    for (int i = 0; i < 4; ++i) {
        minimumOffsetToNextTag = (minimumOffsetToNextTag << 8) | pIn.readUnsignedByte();
    }
}

/**
 * Fill the content for a frame with ID {@code SEEK}.<br>
 * {@inheritDoc} */
@Override /*ID3v2Frame*/
public
void
writeTo(
    final DataOutput    pOut,
    final ID3v2Spec     pTargetSpec
    )
    throws
        java.io.IOException
{
    // The cast keeps only the low 32 bits; values up to 0xFFFFFFFF still round-trip since readFrom
    // reads the bytes unsigned.
    pOut.writeInt((int)minimumOffsetToNextTag);
}

/**
 * Given the content, check whether it is valid otherwise something is wrong.<br>
 * {@inheritDoc} */
@Override /*ID3v2Frame*/
public void /*Checkable*/
checkDataValid()
    throws
        MP3Exception
{
    super.checkDataValid();
    // Values read from the file are never negative; only the constructor or setter can make them
    // so.
    if (minimumOffsetToNextTag < 0) {
        throw new MP3Exception("minimum offset to next tag invalid");
    }
}

// **************************************************************************
// * ANY

/**
 * Given the content, either return {@code true} if the two passed objects are identical in type and each of
 * the fields.
 * @param   pOther  the object instance to compare this object to
 * @return  {@code true} if the two passed objects are identical in type and each of the fields, {@code false}
 *          otherwise */
@Override /*ID3v2Frame*/
protected
boolean
isEqual(
    final Object    pOther
    )
{
    final ID3v2FrameSeek that = (ID3v2FrameSeek)pOther;
    return super.isEqual(that)
        && this.minimumOffsetToNextTag == that.minimumOffsetToNextTag
        ;
}

/**
 * Given the content, either compute and return the hash code from all contained fields.
 * @return  The hash code is build from each of the fields, adding the hash of the superclass. */
@Override /*ID3v2Frame*/
protected
int
computeHashCode()
{
    return HashTool.combine(super.computeHashCode(), HashTool.compute(minimumOffsetToNextTag));
}

}
