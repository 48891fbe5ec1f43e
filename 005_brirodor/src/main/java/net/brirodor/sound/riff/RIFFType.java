package net.brirodor.sound.riff;

import java.io.IOException;

import net.brirodor.sound.data.DataRange;
import net.brirodor.util.DuplicateTool;

/**
 * This class represents the root of a RIFF occuring
 * with a specific type, such as for sample a WAVE
 * RIFF. The type does not need any children to be
 * a valid RIFF.
 */
public final class RIFFType
extends RIFFTypedContainerChunk {


    // ///////////////////////////////////////////////////////////////////
    // constructor and duplicate constructions
    // ///////////////////////////////////////////////////////////////////


    public RIFFType(long pStartOffset, RIFFChunkId pId, DataRange pDataRange) {
        // This form leaves the type unset until the scanner reads it.
        super(pStartOffset, pId, pDataRange);
    }

    public RIFFType(long pStartOffset, RIFFChunkId pId, RIFFChunkId pTypeId,
            DataRange pDataRange) {
        super(pStartOffset, pId, pTypeId, pDataRange);
    }

    public RIFFType(RIFFType source) {
        super(source);
    }

    @Override
    public RIFFType duplicate() {
        return DuplicateTool.checkDuplicated(this, new RIFFType(this));
    }


    // ///////////////////////////////////////////////////////////////////
    // operations
    // ///////////////////////////////////////////////////////////////////


    @Override
    void accept(RIFFScanner visitor) throws IOException, RIFFException {
        // Routed to scanType so the root takes the typed-container path, reading its type id
        // before its children.
        visitor.scanType(this);
    }


}
