package net.brirodor.sound.riff;

import java.io.IOException;
import java.io.PrintWriter;

import net.brirodor.sound.data.DataRange;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.StringTool;

/**
 * This class represents a RIFF chunk inside a RIFF.
 * 
 * The term 'chunk' refers to a single subpart of a RIFF. All subparts
 * (all chunks) have this beginning (RIFF term):
 * 
 *   [             8-Byte Header              ]  [ up to 2GB -8 Byte Data ]
 *   4-Byte ChunkId + 4-Byte Number of Bytes + [ Chunk Data              ]
 *
 * The chunk size is read as a signed 32 bit number, so chunks with
 * sizes above 2GB are not supported.
 */
public class RIFFChunk
implements Duplicatable<RIFFChunk> {

    /**
     * number of bytes the chunk size needs inside the RIFF data
     */
    public static final int CHUNK_SIZE_SIZE = Integer.SIZE / Byte.SIZE;

    /**
     * number of bytes the chunk header needs inside the RIFF data
     */
    public static final int CHUNK_HEADER_SIZE = RIFFChunkId.CHUNK_ID_SIZE + CHUNK_SIZE_SIZE;


    // ///////////////////////////////////////////////////////////////////
    // member
    // ///////////////////////////////////////////////////////////////////


    private final long startOffset;
    private final RIFFChunkId id;
    private final DataRange dataRange;


    // ///////////////////////////////////////////////////////////////////
    // constructor and dupicate constructions
    // ///////////////////////////////////////////////////////////////////


    public RIFFChunk(long pStartOffset, RIFFChunkId pId, DataRange pDataRange) {
        // A negative start offset is rejected here; id and data range must be non-null.
        startOffset = ArgumentTool.nonNegativeValue(pStartOffset);
        id = ArgumentTool.nonNullArgument(pId, "pId");
        dataRange = ArgumentTool.nonNullArgument(pDataRange, "pDataRange");
    }

    /**
     * Copies share the same id and data range objects; this is a shallow copy.
     */
    public RIFFChunk(RIFFChunk source) {
        startOffset = source.startOffset;
        id = source.id;
        dataRange = source.dataRange;
    }

    @Override
    public RIFFChunk duplicate() {
        // The copy must compare equal to this chunk, since equality covers only offset, id and
        // data range.
        return DuplicateTool.checkDuplicated(this, new RIFFChunk(this));
    }


    // ///////////////////////////////////////////////////////////////////
    // attributes
    // ///////////////////////////////////////////////////////////////////


    /**
     * @return returns the offset of the start of the Chunk within RIFF data
     */
    public final long getStartOffset() {
        return startOffset;
    }

    public final RIFFChunkId getId() {
        return id;
    }

    public final DataRange getDataRange() {
        return dataRange;
    }


    // ///////////////////////////////////////////////////////////////////
    // Object overridables
    // ///////////////////////////////////////////////////////////////////


    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Exact class match is required, so a plain chunk never equals a container chunk with the
        // same offset, id and range.
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        return isEqual(other);
    }

    /**
     * Subclasses extend this and must call super so the base fields stay part of equality.
     */
    protected boolean isEqual(Object other) {
        RIFFChunk o = (RIFFChunk) other;
        return startOffset == o.startOffset && id.equals(o.id)
                && dataRange.equals(o.dataRange);
    }

    @Override
    public final int hashCode() {
        // Mixing in the class hash keeps equal-looking chunks of different subclasses apart,
        // matching the class check in equals.
        return HashTool.combine(getClass().hashCode(), computeHashCode());
    }

    protected int computeHashCode() {
        return HashTool.combine(new int[] {
            HashTool.compute(startOffset),
            id.hashCode(),
            dataRange.hashCode()
        });
    }

    /**
     * Dumps this chunk without indentation.
     */
    public final void dump(PrintWriter out) {
        dump(out, "");
    }

    public void dump(PrintWriter out, String indent) {
        out.print(indent);
        out.println(toString());
        out.flush();
    }

    @Override
    public String toString() {
        // The offset is printed as hex with at least 4 digits, so 0x1A becomes "0x001A".
        return "'" + id.toString() + "'"
                + " @ 0x" + StringTool.toHexString(startOffset, 4, false)
                + " " + dataRange.toString();
    }

    /**
     * Plain chunks have no inner structure, so visiting one only logs it; container subclasses
     * override this to scan their children.
     */
    void accept(RIFFScanner visitor) throws IOException, RIFFException {
        visitor.logFound(this);
    }


}
