/*
 * Stores a GRID frame as an owner id, a one-byte grouping id and trailing binary data. readFrom
 * parses these three parts in that order out of the declared content size, and writeTo emits them
 * in the same order with the owner id as ISO-8859-1 text. Copying, content comparison, validity
 * checking, equality and hashing extend the owner-and-data base behaviour with the grouping id.
 */
package net.brirodor.sound.mp3;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import net.brirodor.util.DuplicateTool;
import net.brirodor.util.HashTool;

/**
 *  Implementation of ID3v2 frame GRID, a group identification registration.
 *
 */
public final class ID3v2FrameGroupId extends ID3v2FrameBinaryBaseOwner {
    /**
     * Get the grouping id of this instance.
     */
    public final int getGroupingId() {
        return groupingId;
    }

    /**
     * Set the grouping id of this instance.
     */
    public final void setGroupingId(int num) {
        this.groupingId = num;
    }

    /**
     * Held as an int, but only 0 to 255 passes checkDataValid, matching the single byte that
     * readFrom reads and writeTo writes.
     */
    private int groupingId;

    public ID3v2FrameGroupId(ID3v2FrameHeader pHeader) {
        super(pHeader, null);
    }

    public ID3v2FrameGroupId(ID3v2Spec pSpec) {
        this(pSpec.createHeaderFor(ID3v2FrameMeaning.GRID));
    }

    public ID3v2FrameGroupId(ID3v2FrameHeader pHeader, byte[] pData) {
        super(pHeader, pData);
    }

    /**
     * Builds a GRID header from the spec and sets the owner id from the given string; the grouping
     * id starts at 0.
     */
    public ID3v2FrameGroupId(ID3v2Spec pSpec, String pOwnerId, byte[] pData) {
        super(pSpec.createHeaderFor(ID3v2FrameMeaning.GRID), pData);
        setOwnerId(new ID3v2Text(pOwnerId));
    }

    public ID3v2FrameGroupId(ID3v2FrameGroupId pSource) {
        super(pSource);
    }

    public ID3v2FrameGroupId duplicate() {
        return DuplicateTool.checkDuplicated(this, new ID3v2FrameGroupId(this));
    }

    /********************/
    /* I/O capabilities */
    /********************/

    public boolean adaptContentFrom(ID3v2Frame pSource) {
        // Other frame types give false. For a GRID source the grouping id is copied before the
        // base class copies owner id and data, and the base result is returned.
        if (pSource instanceof ID3v2FrameGroupId) {
            ID3v2FrameGroupId rhs = (ID3v2FrameGroupId) pSource;
            groupingId = rhs.groupingId;
            return super.adaptContentFrom(pSource);
        } else return false;
    }

    public boolean hasSameContentAs(ID3v2Frame pOther) {
        if (pOther instanceof ID3v2FrameGroupId) {
            ID3v2FrameGroupId rhs = (ID3v2FrameGroupId) pOther;
            return super.hasSameContentAs(rhs) && groupingId == rhs.groupingId;
        } else return false;
    }

    public void readFrom(DataInput pDataInput, int pnFrameContentSize)
            throws IOException, MP3Exception {
        // n counts bytes still unread: the owner id's length reported in nxLength[0] and the id
        // byte are subtracted, and the rest is raw data. With content size 10 and an owner id of 4
        // bytes, 5 data bytes remain.
        int n = pnFrameContentSize;
        int[] nxLength = new int[1];
        setOwnerId(readNullTerminatedText(pDataInput, null, null, nxLength));
        n -= nxLength[0];
        groupingId = pDataInput.readUnsignedByte();
        n--;
        // A content size too small for owner id plus id byte fails here rather than allocating a
        // negative array.
        if (n < 0)
            throw new MP3Exception("ID3v2: invalid frame content size: " + pnFrameContentSize);
        byte[] data = new byte[n];
        pDataInput.readFully(data);
        getRawData().setBytes(data);
    }

    public void writeTo(DataOutput pDataOutput, ID3v2Spec pForSpec)
            throws IOException, MP3Exception {
        writeNullTerminatedText(pDataOutput, ID3v2TextEncoding.ISO_8859_1, getOwnerId());
        // DataOutput.write(int) keeps only the low eight bits; checkDataValid's 0 to 255 range
        // keeps that cut lossless.
        pDataOutput.write(groupingId);
        if (getRawData().getSize() > 0) pDataOutput.write(getRawData().getBytes());
    }

    public void checkDataValid() throws MP3Exception {
        super.checkDataValid();
        if (groupingId < 0 || groupingId > 0xFF)
            throw new MP3Exception("grouping id invalid");
    }

    /**
     * The cast relies on pOther already being an ID3v2FrameGroupId; callers must match classes
     * first.
     */
    protected boolean isEqual(final Object pOther) {
        ID3v2FrameGroupId rhs = (ID3v2FrameGroupId) pOther;
        return super.isEqual(pOther) && groupingId == rhs.groupingId;
    }

    protected int computeHashCode() {
        return HashTool.combine(super.computeHashCode(), HashTool.compute(groupingId));
    }
}
