package net.brirodor.sound.riff;

import java.io.IOException;

import net.brirodor.sound.data.DataRange;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.StringTool;

/**
 * This class represents a RIFF chunk that holds a
 * type id after the chunk header and holds other
 * riff chunks in doing so. Typical role is for RIFF
 * or LIST chunks.
 */
public class RIFFTypedContainerChunk
extends RIFFContainerChunk {

    /**
     * minimum size a real RIFF RIFFTypedContainerChunk must have. no less
     * data can be hold by these RIFFs.
     */
    public static final int MINIMUM_SIZE = RIFFChunk.CHUNK_HEADER_SIZE + RIFFChunkId.CHUNK_ID_SIZE;


    // ///////////////////////////////////////////////////////////////////
    // members
    // ///////////////////////////////////////////////////////////////////


    private RIFFChunkId typeId;


    // ///////////////////////////////////////////////////////////////////
    // constructor and dupicate constructions
    // ///////////////////////////////////////////////////////////////////


    public RIFFTypedContainerChunk(long pStartOffset, RIFFChunkId pId, DataRange pDataRange) {
        // The type id stays null until setType is called, typically by the scanner.
        super(pStartOffset, pId, pDataRange);
    }

    public RIFFTypedContainerChunk(long pStartOffset, RIFFChunkId pId, RIFFChunkId pTypeId,
            DataRange pDataRange) {
        super(pStartOffset, pId, pDataRange);
        typeId = ArgumentTool.nonNullArgument(pTypeId, "pTypeId");
    }

    public RIFFTypedContainerChunk(RIFFTypedContainerChunk source) {
        super(source);
        // The children list and type id are shared with the source, so this is a shallow copy.
        typeId = source.typeId;
    }

    @Override
    public RIFFTypedContainerChunk duplicate() {
        return DuplicateTool.checkDuplicated(this, new RIFFTypedContainerChunk(this));
    }


    // ///////////////////////////////////////////////////////////////////
    // attributes
    // ///////////////////////////////////////////////////////////////////


    /**
     * @return the type of the list chunk. might be null or 4 bytes
     */
    public final RIFFChunkId getType() {
        return typeId;
    }

    /**
     * A null argument leaves the current type unchanged, so this cannot clear the type.
     */
    final void setType(RIFFChunkId pTypeId) {
        // null is ignored
        if (pTypeId != null) {
            typeId = pTypeId;
        }
    }


    // ///////////////////////////////////////////////////////////////////
    // Object overridables
    // ///////////////////////////////////////////////////////////////////


    @Override
    protected boolean isEqual(Object other) {
        RIFFTypedContainerChunk o = (RIFFTypedContainerChunk) other;
        // The type id may be null on both sides; EqualTool handles that, so two chunks both
        // without a type can compare equal.
        return super.isEqual(other) && EqualTool.equals(typeId, o.typeId);
    }

    @Override
    protected int computeHashCode() {
        return HashTool.combine(super.computeHashCode(), HashTool.compute(typeId));
    }

    @Override
    public String toString() {
        // Prints 'null' for the type when none has been read yet.
        return "'" + getId().toString() + "'"
                + ".'" + typeId + "'"
                + " @ 0x" + StringTool.toHexString(getStartOffset(), 4, false)
                + " " + getDataRange().toString();
    }

    @Override
    void accept(RIFFScanner visitor) throws IOException, RIFFException {
        visitor.scanTypedContainer(this);
    }


}
