package net.brirodor.sound.mp3;

import net.brirodor.util.DuplicateTool;

/**
 * ID3v2 frame PRIV: Private frame.<br>
 * <br>
 * Usage: This frame holds private binary data together with an owner identifier.
 * </p>
 * <p>
 * Content: ? bytes = owner ID<br>
 * .. ? bytes = private frame binary content
 * </p> */
public final
class
    ID3v2FramePrivate
extends
    ID3v2FrameBinaryBaseOwner
{
/**
 * New, uninitialized header.
 * @param   pHeader     the frame header for the frame; must match this frame implementation class
 * @throws  IllegalArgumentException if a problem occurs in completing this class instance */
public
ID3v2FramePrivate(
    final ID3v2FrameHeader  pHeader
    )
{
    // No data is passed, so the frame starts without private content until it is read or set.
    super(pHeader, null);
}

/**
 * New, uninitialized frame.<br>
 * Creates a frame based on the IDs specified in the given specification.
 * @param   pSpec   the specification to define the frame header for the new frame
 * @throws  IllegalArgumentException if parameter is {@code null} */
public
ID3v2FramePrivate(
    final ID3v2Spec     pSpec
    )
{
    this(pSpec.createHeaderFor(ID3v2FrameMeaning.PRIV));
}

/**
 * New frame for a given header and contents.
 * @param   pHeader     the frame header for the frame
 * @param   pData       the private data of the frame
 * @throws  IllegalArgumentException when the parameters or the parts, including header, are inconsistent. */
public
ID3v2FramePrivate(
    final ID3v2FrameHeader  pHeader,
    final byte[]            pData
    )
{
    super(pHeader, pData);
}

/**
 * New frame for a given id and contents.
 * @param   pSpec       the specification to define the frame header for the new frame
 * @param   pOwnerId    the owner identifier
 * @param   pData       the private data of the frame
 * @throws  IllegalArgumentException when the parameters or the parts, including header, are inconsistent. */
public
ID3v2FramePrivate(
    final ID3v2Spec     pSpec,
    final String        pOwnerId,
    final byte[]        pData
    )
{
    super(pSpec.createHeaderFor(ID3v2FrameMeaning.PRIV), pData);
    // The owner ID is set after the super call, because the base constructor only receives the
    // data.
    setOwnerId(new ID3v2Text(pOwnerId));
}

/**
 * Copy-Constructor: copy all content from the given frame.
 * @param   pCopyFrom   the frame to copy from
 * @throws  NullPointerException if the given instance is {@code null}. */
public
ID3v2FramePrivate(
    final ID3v2FramePrivate pCopyFrom
    )
{
    super(pCopyFrom);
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
ID3v2FramePrivate
duplicate()
{
    return DuplicateTool.checkDuplicated(this, new ID3v2FramePrivate(this));
}

}
