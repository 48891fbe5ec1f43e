package net.brirodor.sound.mp3;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintWriter;

import net.brirodor.util.DuplicateTool;
import net.brirodor.util.HashTool;

/**
 * ID3v2 frame PCNT, CNT: Play counter.<br>
 * <br>
 * Usage: This is simply a counter of the number of times a file has been played.
 * </p>
 * <p>
 * Content: ? bytes = counter - big-endian integer indicating count of plays; written as 4 bytes </p> */
public final
class
    ID3v2FramePlayCount
extends
    ID3v2Frame
{
/**
 * New, uninitialized header.
 * @param   pHeader     the frame header for the frame; must match this frame implementation class
 * @throws  IllegalArgumentException if a problem occurs in completing this class instance */
public
ID3v2FramePlayCount(
    final ID3v2FrameHeader  pHeader
    )
{
    super(pHeader);
}

/**
 * New, uninitialized frame.<br>
 * Creates a frame based on the IDs specified in the given specification.
 * @param   pSpec   the specification to define the frame header for the new frame
 * @throws  IllegalArgumentException if parameter is {@code null} */
public
ID3v2FramePlayCount(
    final ID3v2Spec     pSpec
    )
{
    this(pSpec.createHeaderFor(ID3v2FrameMeaning.PCNT));
}

/**
 * New frame for a given counter.
 * @param   pSpec       the specification to define the frame header for the new frame
 * @param   pCounter    the counter to store
 * @throws  IllegalArgumentException if a problem occurs in completing this class instance */
public
ID3v2FramePlayCount(
    final ID3v2Spec     pSpec,
    final int           pCounter
    )
{
    this(pSpec);
    // Any int is accepted here; a negative counter only fails later in checkDataValid.
    counter = pCounter;
}

/**
 * Copy-Constructor: copy all content from the given frame.
 * @param   pCopyFrom   the frame to copy from
 * @throws  NullPointerException if the given instance is {@code null}. */
public
ID3v2FramePlayCount(
    final ID3v2FramePlayCount   pCopyFrom
    )
{
    super(pCopyFrom);
    counter = pCopyFrom.counter;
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
ID3v2FramePlayCount
duplicate()
{
    return DuplicateTool.checkDuplicated(this, new ID3v2FramePlayCount(this));
}

// **************************************************************************
// * ACCESSORS

/**
 * Counter to store. */
private int counter;

/**
 * Return current counter.
 * @return  counter stored by this frame. */
public final
int
getCounter()
{
    return counter;
}

/**
 * Modify the stored counter.
 * @param   pCounter    the new counter */
public final
void
setCounter(
    final int       pCounter
    )
{
    counter = pCounter;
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
    if (pCpy instanceof ID3v2FramePlayCount)
    {
        final ID3v2FramePlayCount that = (ID3v2FramePlayCount)pCpy;
        counter = that.counter;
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
    if (pOther instanceof ID3v2FramePlayCount)
    {
        final ID3v2FramePlayCount that = (ID3v2FramePlayCount)pOther;
        return this.counter == that.counter;
    }
    return false;
}

/**
 * Parse the content for a frame with ID {@code PCNT}.<br>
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
    // All available bytes are folded big-endian; more than 4 bytes shift the high bytes out of the
    // int. Example: 01 00 gives 256.
    counter = 0;
    for (int i = 0; i < pAvail; ++i) {
        counter = (counter << 8) | pIn.readUnsignedByte();
    }
}

/**
 * Fill the content for a frame with ID {@code PCNT}.<br>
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
    // Always written as exactly 4 bytes, whatever length was read.
    pOut.writeInt(counter);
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
    // A counter read from 4 bytes with the top bit set becomes negative and is reported here.
    if (counter < 0) {
        throw new MP3Exception("counter invalid");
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
    final ID3v2FramePlayCount that = (ID3v2FramePlayCount)pOther;
    return super.isEqual(that)
        && this.counter == that.counter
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
    return HashTool.combine(super.computeHashCode(), HashTool.compute(counter));
}

/**
 * Return all important content fields.
 * @param   pOut    where to write into */
@Override /*ID3v2FrameBase*/
public final
void
dump(
    final PrintWriter   pOut
    )
{
    super.dump(pOut);
    pOut.println("- counter:  " + counter);
}

};
